/*
 * Checks the My tickets tab of the search screen, the ticket detail and the ticket PDF download,
 * all driven through Device steps against the local travel API. The shared helper myTickets builds
 * the common state: a logged-in account with one paid and one unpaid purchase, with the tab open.
 * The tests then read views by their id names. Some tests also cut the app off from the API, by
 * pointing ApiClient.baseUrl elsewhere or by stopping Device.api, to check the offline and error
 * paths.
 */
package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasario.mobile.Activity.MyTicketExpandedActivity;
import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Activity.WebFullTicketActivity;
import com.brasario.mobile.Client.ApiClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Logs in as a registered user, buys one paid ticket (one way or round trip) and one left unpaid, and opens My tickets. */
    static Device myTickets(boolean roundTrip) throws Exception {
        Device device = AccountTest.loginTab();
        AccountTest.register(device, "ana@example.com", "secret1");
        AccountTest.logIn(device, "ana@example.com", "secret1");
        // The first purchase is paid, so it is the one that should appear in the list, while the
        // second, unpaid one checks that failed payments stay out.
        PurchaseTest.buy(device, true, roundTrip);
        // Returns to the search form so the second purchase can start from there.
        device.step("click:button_search");
        PurchaseTest.buy(device, false, false);
        device.step("click:yes");
        device.step("click:my_tickets");
        return device;
    }

    /**
     * Counts through the adapter rather than the laid-out children, so rows outside the screen are
     * counted too.
     */
    static int rows(Device device) {
        return ((RecyclerView) device.find("list_of_tickets")).getAdapter().getItemCount();
    }

    @Test
    public void theTabListsThePaidTicketsAndKeepsThemForOffline() throws Exception {
        Device device = myTickets(false);
        // There is one row although two purchases were made, because only the paid one is listed.
        assertEquals(1, rows(device));
        assertEquals("BR5001", ((TextView) device.find("ticket_id")).getText().toString());
        // Paid tickets are written to tickets.txt in the app's files directory, and the offline
        // check below relies on that file not being empty.
        assertTrue(new File(context.getFilesDir(), "tickets.txt").length() > 0);
        // Points the API client at a local port where nothing answers, so when the tab is reopened
        // it can only show what was kept on disk.
        ApiClient.baseUrl = "http://127.0.0.1:9/api/mobile/v2/";
        // Leaving the tab and entering it again makes it load again under the unreachable address.
        device.step("click:home");
        device.step("click:my_tickets");
        assertEquals(1, rows(device));
    }

    @Test
    public void withoutALoginTheTabAsksForOne() throws Exception {
        Device device = SearchTest.searchForm();
        device.step("click:my_tickets");
        assertEquals(context.getString(R.string.not_logged_in), SearchTest.dialogBody());
        device.step("click:yes");
        assertTrue(((SearchActivity) device.current()).loginFragment.isVisible());
    }

    @Test
    public void theDetailShowsAPassengersQrCode() throws Exception {
        Device device = myTickets(false);
        device.step("click:root_layout");
        assertTrue(device.current() instanceof MyTicketExpandedActivity);
        // A one-way ticket has no return leg, so the leg switch stays hidden.
        assertEquals(View.GONE, device.find("leg_switch").getVisibility());
        assertEquals(1, ((RecyclerView) device.find("passenger_list")).getAdapter().getItemCount());
        assertEquals("Passenger 1", ((TextView) device.find("passenger_number")).getText().toString());
        device.step("click:button_qr");
        ImageView qr = (ImageView) device.find("qr_image");
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals("BR5001", ((TextView) device.find("ticket_code")).getText().toString());
        // Back first closes the QR view and shows the passenger list again, instead of leaving the
        // detail.
        device.step("back");
        assertEquals(View.GONE, qr.getVisibility());
        assertEquals(View.VISIBLE, device.find("list_container").getVisibility());
    }

    @Test
    public void aRoundTripTicketsDetailSwitchesToTheReturnLeg() throws Exception {
        Device device = myTickets(true);
        device.step("click:root_layout");
        // Switching legs on the round-trip ticket shows the 16:00 Split - Zagreb return chosen in
        // PurchaseTest.toSummary.
        device.step("click:leg_switch");
        assertEquals("Split - Zagreb", ((TextView) device.find("route_info")).getText().toString());
        assertTrue(((TextView) device.find("info_text")).getText().toString().contains("16:00"));
    }

    @Test
    public void theTicketPdfIsDownloadedOrItsRefusalShown() throws Exception {
        Device device = myTickets(false);
        device.step("click:root_layout");
        device.step("click:button_ticket_pdf");
        assertTrue(device.current() instanceof WebFullTicketActivity);
        // Writing to external storage needs this permission, so it is granted on the shadow
        // application before the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        device.step("click:download_button");
        File pdf = new File(Environment.getExternalStorageDirectory(), "BR5001.pdf");
        // ISO-8859-1 maps each byte to one char, so the first four bytes of the file can be
        // compared directly with the PDF signature.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertEquals(context.getString(R.string.the_ticket_downloaded, "BR5001.pdf"), ShadowToast.getTextOfLatestToast());
        // With the API stopped, the same click can no longer fetch the file, and it must end in
        // the error toast.
        Device.api.stop();
        device.step("click:download_button");
        assertEquals(context.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
    }
}
