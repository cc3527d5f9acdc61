/*
 * Starts Second with extras s0 to s10 and checks that it lists them as labelled lines in txtPage2
 * under its own title, and that btnHome finishes it.
 */
package example.iwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecondTest {
    @Test
    public void listsFieldsAndHomeButtonCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Second.class);
        // The loop includes 10, giving eleven extras; each key sn carries the value vn, so every
        // value is easy to find in the text.
        for (int i = 0; i <= 10; i++) {
            intent.putExtra("s" + i, "v" + i);
        }
        Second activity = Robolectric.buildActivity(Second.class, intent).setup().get();
        assertEquals("資料設定內容", activity.getTitle().toString());
        String text = ((TextView) activity.findViewById(R.id.txtPage2)).getText().toString();
        // Only the first line has no space after its colon; every later label is followed by a
        // space.
        assertEquals("客戶代碼：v0\n公司名稱： v1\n業務代碼： v2\n中文名稱： v3\n手機代碼： v4\n倉庫代碼： v5\n"
                + "主機位置： v6\n限制客戶： v7\n查詢廠商： v8\n銷貨作業： v9\n盤點作業： v10", text);
        activity.findViewById(R.id.btnHome).performClick();
        assertTrue(activity.isFinishing());
    }
}
