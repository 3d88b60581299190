/*
 * Checks the order list's paging against the mall's order file. The @Before step logs a fresh
 * phone in and appends 25 orders for it. The test then expects 10, 20 and 25 rows as load-more is
 * pulled, a no-more-data toast on a fourth pull, and 10 rows again after a refresh. shown polls
 * the list's adapter count while advancing the paused main looper. pullUp lets pending work finish
 * before triggering load-more, so each pull follows the previous page being shown.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order list pages: ten orders a page from the mall (the HTTP stand-in's orders), more on load-more. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
    /**
     * The mall's order store under Mall.state(). Lines are appended to it, so every run's orders
     * are told apart by the new phone number they carry.
     */
    private final File orders = new File(Mall.state(), "orders.jsonl");

    @Before
    public void mallWithOrders() throws Exception {
        SxtService service = AndroidHost.provideService(SxtService.class);
        String phone = Mall.newPhone();
        Mall.logIn(service, phone);
        // the phone's 25 paid orders, as the mall keeps them (one a line)
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            // Each id is order<phone>-<i>, unique for the phone. order_date is a fixed base plus
            // i, so dates grow with i. order_status and pay_mode are 1 on all 25 lines.
            lines.append("{\"id\":\"order").append(phone).append('-').append(i).append("\",\"phone\":\"").append(phone)
                    .append("\",\"order_status\":1,\"order_date\":").append(1700000000000L + i)
                    .append(",\"pay_mode\":1,\"detail_list\":[{\"goods_id\":1,\"type_id\":1,\"goods_name\":\"goods\",")
                    .append("\"s_price\":9.9,\"g_price_dianquan\":0,\"s_qty\":1,\"pic_url\":\"\"}]}\n");
        }
        // CREATE makes the file if it is absent; APPEND keeps whatever other tests already wrote
        // there.
        Files.write(orders.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * Returns count once the adapter holds exactly count rows, and null otherwise, so
     * TestAccounts.await keeps retrying. Each try idles the main looper 500 ms so posted responses
     * and adapter updates run. Because the match is exact, a list that overshoots the target never
     * satisfies the wait.
     */
    private static Integer shown(MyOrderActivity screen, int count) throws Exception {
        return TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            RecyclerView list = screen.findViewById(R.id.orderRecyclerView);
            return list.getAdapter().getItemCount() == count ? count : null;
        });
    }

    /** Pulls up past the end of the list, as a user does, once the layout is at rest. */
    private static void pullUp(RefreshLayout refresh) {
        // Idling first drains the previous page's posted work before the next pull starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoLoadMore();
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshStartsOver() throws Exception {
        // setup() creates, starts and resumes the screen, which sends the first page request.
        // Traced over 25 orders, the pulls give 10, then 20, then 25 rows.
        MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        assertNotNull("first page", shown(screen, 10));
        RefreshLayout refresh = screen.findViewById(R.id.smartRefreshLayout);

        pullUp(refresh);
        assertNotNull("second page appended", shown(screen, 20));
        pullUp(refresh);
        assertNotNull("last page appended", shown(screen, 25));
        // The fourth pull finds nothing beyond 25. The screen shows the no_more_data toast and
        // keeps its 25 rows.
        pullUp(refresh);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screen.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(screen, 25));

        // After the last pull settles, autoRefresh reloads from the first page, replacing the rows
        // rather than appending to them, so the count falls back to 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        refresh.autoRefresh();
        assertNotNull("a refresh shows the first page again", shown(screen, 10));
    }
}
