/*
 * Checks the screen listing a user's saved and bought cases. Another user writes two cases and one
 * of them is made payable at 10. The reader, with a balance of 10, saves the free case and reads
 * the paid one over the server. The list must show the purchase first, with its bought flag and
 * its price, and the saved case second without the flag. Opening the purchase must not charge the
 * reader again.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Model;

import com.qualezo.R;
import com.qualezo.bean.CaseFile;
import com.qualezo.testing.Backend;
import com.qualezo.testing.CaseDetails;
import com.qualezo.testing.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCollectActivityTest {

    /** A favourite and a purchase, newest first; the purchase is flagged and opens without paying again. */
    @Test
    public void listsFavouritesAndPurchases() {
        Backend.server();
        long author = Users.user(Users.register()).id;
        Model.Record favourite = CaseDetails.record(author);
        Model.Record bought = CaseDetails.record(author);
        // The two records are edited after they are created, so the paid one differs only in name,
        // the payable flag and its price of 10.
        bought.name = "付费哮喘";
        bought.payable = true;
        bought.pay = 10;
        Model.User reader = Users.user(Users.registerAndLogin());
        // The reader's balance exactly covers the price of 10, so after buying it falls to 0.
        reader.gold = 10;
        CaseDetails.post("/app/record/collectRecord.do", "recordId", "" + favourite.id);
        // Reading the paid case is what buys it; it is read after the other case is saved, which
        // is why it comes first in the newest-first list.
        CaseDetails.post("/app/record/readRecord.do", "recordId", "" + bought.id);

        UserCollectActivity screen = Robolectric.buildActivity(UserCollectActivity.class).setup().get();
        Backend.settle();
        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("付费哮喘", ((TextView) first.findViewById(R.id.casefile_name)).getText().toString());
        // The bought flag is visible only on the purchased row, and that row's price reads "10医票".
        assertEquals(View.VISIBLE, first.findViewById(R.id.buy_flag).getVisibility());
        assertEquals("10医票", ((TextView) first.findViewById(R.id.coin_num_needPay)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("哮喘", ((TextView) second.findViewById(R.id.casefile_name)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.buy_flag).getVisibility());

        list.performItemClick(null, 0, 0);
        Backend.settle();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaseFileInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bought.id, ((CaseFile.DetailBean) open.getParcelableExtra("CaseFile")).getId());
        // The balance stays at 0 after the tap; a second charge would have left it negative or
        // refused the open.
        assertEquals(0, reader.gold);
    }
}
