/*
 * Fetch task that, on response, has its Loader parse the body, applies the result with the
 * loader's URL and callback, resets and finishes the loader, and always reports the response as
 * handled.
 */
package unnamed;

final class DownloadHandler extends BaseFetchTask
{
    private final Loader loader;

    DownloadHandler(final Loader loader, final Canvas owner, final String url, final byte[] data)
    {
        super(owner, url, null);
        this.loader = loader;
    }

    @Override
	protected final boolean onResponse(final int code, final byte[] body)
    {
        Loader.setResult(this.loader, this.loader.parseResponse(body));
        this.loader.applyResponse(Loader.getResult(this.loader), Loader.getUrl(this.loader), Loader.getCallback(this.loader));
        Loader.resetState(this.loader);
        this.loader.finish();
        return true;
    }
}
