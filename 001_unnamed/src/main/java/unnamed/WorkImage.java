package unnamed;

/**
 * Key state of one screen; clear releases the held key, which stops a running LoaderThread.
 */
public final class WorkImage {

    private final GameState owner;

    WorkImage(GameState owner) {
        this.owner = owner;
    }

    public final void clear() {
        // -1 marks no key as held.
        owner.heldKey = -1;
    }
}
