/*
 * Shows a read-only page listing eleven strings passed in the launching Intent's extras under keys
 * s0 to s10, one labelled row each, with a button that closes the page.
 */
package example.iwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Second extends Activity {
 
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page2);
        this.setTitle("資料設定內容");
        // 取得 txtPage2 物件
        TextView txtShow = findViewById(R.id.txtPage2);
        // 取得 btnHome 物件
        Button btnHome = findViewById(R.id.btnHome);
        // 註冊 Button 的 onClick 事件
        btnHome.setOnClickListener(btnHomeListner);
        // 使用 Intent 物件，取得 Bundle 物件中資料
        Intent intent = this.getIntent();
        Bundle bid = intent.getExtras();
        // getString returns null for a missing key, and string concatenation then shows the text
        // null for that row.
        String myid    = bid.getString("s0");
        String username   = bid.getString("s1");
        String userid   = bid.getString("s2");
        String chtname   = bid.getString("s3");
        String userpid   = bid.getString("s4");
        String wmccode   = bid.getString("s5");
        String cpuid   = bid.getString("s6");
        String nocompid   = bid.getString("s7");
        String compid   = bid.getString("s8");
        String saleid   = bid.getString("s9");
        String worid   = bid.getString("s10");


        // Each value goes on its own labelled line; the last has no trailing newline.
        String msg = "客戶代碼：" + myid + "\n"+
                "公司名稱： " + username +  "\n"+
                "業務代碼： " + userid +  "\n" +
                "中文名稱： " + chtname +   "\n" +
                "手機代碼： " + userpid +   "\n" +
                "倉庫代碼： " + wmccode +   "\n" +
                "主機位置： " + cpuid +     "\n" +
                "限制客戶： " + nocompid +  "\n" +
                "查詢廠商： " + compid +    "\n" +
                "銷貨作業： " + saleid +    "\n" +
                "盤點作業： " + worid;

        // 將資料顯示到 txtPage2 物件
        txtShow.setText(msg);

    }
  
    /**
     * Finishing returns to whichever activity started this page.
     */
    private Button.OnClickListener btnHomeListner = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            Second.this.finish();
        }
    };
   
}
