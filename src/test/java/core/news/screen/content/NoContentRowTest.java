/*
 * Drives the real app to its main activity, then mounts a list fragment that TabBuilder builds for
 * a one-provider tab. It does this twice: once for a port with nothing listening, and once for a
 * category the local news server has no posts for. Each time it waits for the loading layout to
 * hide, then checks that the list holds exactly one DescriptionItem showing msg_empty_data.
 */
package core.news.screen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.news.app.impl.AppDriver;
import com.news.app.impl.NewsServerProcess;
import core.news.adapter.item.DescriptionItem;
import core.news.data.config.TabItem;
import core.news.nav.TabBuilder;
import core.news.screen.main.NewsMainActivity;
import fb.baomoi.tin19h.R;
import java.net.ServerSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list tab whose provider gives nothing, or whose server is down, shows the "no content" row. */
@RunWith(RobolectricTestRunner.class)
public class NoContentRowTest {
    private static TabItem tab(String url) {
        return new Gson().fromJson("{\"name\":\"T\",\"type\":0,\"provider_cf\":[{\"provider_id\":\"t\",\"pid\":\"local\","
                + "\"group_id\":\"g_t\",\"page_var\":\"page\",\"url\":\"" + url + "\"}]}", TabItem.class);
    }

    @Test
    public void noContentRow() throws Exception {
        NewsServerProcess.ensureStarted();
        int closedPort;
        // Binding port 0 gets a free port from the OS, and closing the socket at once leaves that
        // port with no listener, so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppDriver driver = AppDriver.launch();
        // Fragments are added to this activity's container, so the main activity must be on top
        // first.
        assertTrue(driver.runUntil(() -> driver.top() instanceof NewsMainActivity, 15000));
        for (String url : new String[] {"http://127.0.0.1:" + closedPort + "/api/posts?cat=home&",
                "http://127.0.0.1:" + NewsServerProcess.PORT + "/api/posts?cat=none&"}) {
            ContentListFragment list = (ContentListFragment) new TabBuilder().createTabScreen(tab(url), 0);
            ((FragmentActivity) driver.top()).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, list).commitNow();
            // Checked right after commitNow, so the loading layout is already visible before the
            // request finishes.
            assertTrue(list.getView().findViewById(R.id.layout_loading).isShown());
            assertTrue(driver.runUntil(() -> !list.getView().findViewById(R.id.layout_loading).isShown(), 10000));
            // The extra time lets the adapter change be laid out before the row's view is read.
            driver.run(200);
            RecyclerView rows = list.getRecyclerView();
            assertEquals(1, rows.getAdapter().getItemCount());
            assertTrue(((core.news.adapter.NewsAdapter) rows.getAdapter()).getItem(0) instanceof DescriptionItem);
            assertEquals(list.getString(R.string.msg_empty_data),
                    ((TextView) rows.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
        }
    }
}
