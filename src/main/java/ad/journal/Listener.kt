package ad.journal

/**
 * What an observe call hands back: dispose() ends the subscription. onEvent() is the callback of
 * listeners that are told an event happened. Both do nothing unless an implementer overrides them.
 */
interface Listener {
    /**
     * Empty defaults let an implementer override only the member it needs.
     */
    fun dispose() {
    }

    fun onEvent() {
    }
}
