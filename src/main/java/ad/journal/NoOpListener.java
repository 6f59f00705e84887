/*
 * A Listener whose onEvent ignores every event it receives.
 */
package ad.journal;

public final class NoOpListener implements Listener {
   @Override
   public void onEvent() {
   }
}
