package unnamed;

import w2ch.app.W2Ch;

final class OwnerInfoHandler
extends ConnectionTask
{
    private final BaseScreen owner;

    /**
     * The byte array argument is not used.
     */
    OwnerInfoHandler(BaseScreen owner, BaseScreen screen, String url, byte byteArray[]) {
        super(screen, url, null);
        this.owner = owner;
    }

    protected final boolean onReceive(int status, byte data[]) {
        W2Ch.closeProgress();
        // If the sage header is "true", name and mail are reset; otherwise the stored owner
        // info record is deleted. In both cases the data is passed on to processOwnerInfo.
        if("true".equals(super.sage)) {
            W2Ch.setNameAndMail("", "sage");
        } else {
            StorageManager.getInstance().delete("ownerinf");
        }
        BaseScreen.processOwnerInfo(owner, data);
        return true;
    }
}
