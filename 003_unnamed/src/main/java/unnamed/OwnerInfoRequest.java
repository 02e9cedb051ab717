/*
 * Fetch task that, on a response, either sets default post values when the inherited sageFlag is
 * "true" or saves the ownerinf flag, then hands the response data to the owner screen.
 */
package unnamed;

import w2ch.app.W2Ch;

final class OwnerInfoRequest extends BaseFetchTask {

  private final Canvas owner;

  OwnerInfoRequest(Canvas owner, Canvas target, String url, byte data[]) {
    super(target, url, data);
    this.owner = owner;
  }

  protected final boolean onResponse(int code, byte data[]) {
    if("true".equals(sageFlag))
      W2Ch.setPostDefaults("", "sage");
    else
      Settings.getInstance().saveFlag("ownerinf");
    Canvas.updateOwnerInfo(owner, data);
    return true;
  }
}
