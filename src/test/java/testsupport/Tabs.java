/*
 * Navigates the community window and reads list contents for tab tests. open relies on
 * Community.start and addButton, so it leaves the SDK running and Community.reset is still needed
 * afterwards. Views are found by resource name through Pages.view.
 */
package testsupport;

import static testsupport.Pages.view;
import static testsupport.Wait.waitFor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drateno.sdk.yoping.Yodo1Community;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The community window's tabs: open(server, tab) starts the SDK, opens the window with the open
 * button and taps the tab, returning the tabs' content area; rows(list, name, count) waits until
 * the list holds count rows (headers and footers aside) and returns the text of the named view in
 * each; png() is a small PNG image's bytes.
 */
public class Tabs {

    public static ViewGroup open(ServerRule server, int tab) {
        Activity activity = Community.start(server);
        // Clicking the open button shows the window. The community instance then holds its root
        // view, where the tab strip and the content area are looked up.
        Community.addButton(activity).performClick();
        View window = Yodo1Community.getInstance().getRootView();
        ((ViewGroup) view(window, "drateno_yoping_tabpage_indicator_parentview")).getChildAt(tab).performClick();
        // Returned right after the tap; the tab's content may still be loading, which rows waits
        // for.
        return view(window, "drateno_yoping_tabpage_content_parentview");
    }

    public static List<String> rows(final ListView list, String name, final int count) {
        // Counts only data rows: an adapter with 1 header, 5 items and 1 footer reports 7 and
        // gives 5.
        waitFor(count + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        List<String> texts = new ArrayList<String>();
        // Data rows start after the headers, so the index runs from the header count for count
        // rows.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + count; i++) {
            // getView with no convert view builds each row from the adapter, so rows that are not
            // laid out still give their text.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) view(row, name)).getText().toString());
        }
        return texts;
    }

    public static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 RGB image, all zero pixels, encoded as PNG by ImageIO.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
