/*
 * Drives the purchase flows through the emulator against the test server. They cover a confirm
 * dialog that ends unpaid, a recorded payment that hands the full track to the browser, a list of
 * payment choices and a browser payment. A last test shows that without a buy message, buying goes
 * straight to the full track. Hand-over to the browser is observed through
 * Emulator.platformRequests.
 */
package app.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Emulator;

public class BillingTest extends StoreTestSupport {

  /**
   * Replaces /pool in the pool URL with path, so any other endpoint is reached on the same server
   * base.
   */
  private String url(String path) {
    return server.getPoolUrl().replace("/pool", path);
  }

  /**
   * Polls until the emulator has recorded a platform request for exactly this URL.
   */
  private void awaitBrowser(final String url) throws Exception {
    await(url, new Check() {
      boolean ok() {
        return Emulator.platformRequests.contains(url);
      }
    });
  }

  @Test
  public void buyingWithoutPaymentEndsInTheUnpaidAnswer() throws Exception {
    bootFresh();
    play("Rock", "The Lorvotros - Night Drive");
    key(RETURN);
    AlertScreen dialog = awaitDialog();
    assertEquals("Buy 'The Lorvotros - Night Drive' for 0.99 EUR?", dialog.message);
    assertEquals("ConfirmDialog", dialog.dialogType);
    assertEquals("Billing", dialog.category);
    key(SOFT1);
    dialog = awaitDialog(dialog);
    assertEquals("No payment was received for 'The Lorvotros - Night Drive'. The track was not bought.", dialog.message);
    key(SOFT1);
    await("dialog closed", new Check() {
      boolean ok() {
        return AppState.getCurrentScreen() == null;
      }
    });
    // One confirm request and no browser hand-over show that the unpaid answer came from the
    // confirm step alone.
    assertEquals(1, server.hits("/de/billing/confirm"));
    assertTrue(Emulator.platformRequests.isEmpty());
  }

  @Test
  public void aRecordedPaymentHandsTheDownloadToTheBrowser() throws Exception {
    // With payment for 1001 recorded before boot, the first dialog reports the purchase instead of
    // asking.
    server.recordPayment(1001);
    bootFresh();
    play("Rock", "The Lorvotros - Night Drive");
    key(RETURN);
    AlertScreen dialog = awaitDialog();
    assertTrue(dialog.message.startsWith("You have bought"));
    key(SOFT1);
    dialog = awaitDialog(dialog);
    assertTrue(dialog.message.startsWith("Thank you."));
    assertEquals("ConfirmOkDialog", dialog.dialogType);
    key(SOFT1);
    awaitBrowser(url("/full?id=1001"));
  }

  @Test
  public void severalWaysToPayAreListedAndTheChosenOneFollowedUp() throws Exception {
    bootFresh();
    play("Rock", "Iron Meadow - Slow Burn");
    menu(text("lbl_buy"));
    awaitScreen("BILLING");
    ItemList list = (ItemList) child(screen(), "list");
    // Row 1 is the card choice, reached here with one DOWN; the confirm dialog then opens over the
    // player screen.
    assertEquals(3, list.size());
    assertEquals("Pay by credit card", itemText(list, 1));
    key(DOWN);
    key(FIRE);
    AlertScreen dialog = awaitDialog();
    assertEquals("Pay 1.49 EUR for 'Iron Meadow - Slow Burn' by credit card?", dialog.message);
    assertTrue(screen() instanceof PlayerScreen);
    key(SOFT1);
    awaitBrowser(url("/billing/card/page?id=1003"));
  }

  @Test
  public void aBrowserChoiceOpensTheWebPayment() throws Exception {
    bootFresh();
    play("Rock", "Iron Meadow - Slow Burn");
    key(RETURN);
    awaitScreen("BILLING");
    key(DOWN);
    key(DOWN);
    // Two DOWNs then SOFT2 choose the browser row, which goes to the web page rather than a
    // dialog.
    key(SOFT2);
    awaitBrowser(url("/billing/web?id=1003"));
  }

  @Test
  public void withoutTheBuyMessageBuyOpensTheFullTrackAndTermsAreNotOffered() throws Exception {
    bootFresh();
    ((DataStorage) store().resultList).values.remove("buy_msg");
    play("Rock", "The Lorvotros - Night Drive");
    NavigableItem menu = openMenu();
    for (int i = 0; i < menu.size(); i++) {
      assertFalse(text("lbl_termcondition").equals(((ActionButton) menu.getItem(i)).label.text));
    }
    key(SOFT1);
    key(RETURN);
    awaitBrowser(url("/full?id=1001"));
    // No billing hits confirm that the billing step was skipped completely.
    assertEquals(0, server.hits("/de/billing"));
  }
}
