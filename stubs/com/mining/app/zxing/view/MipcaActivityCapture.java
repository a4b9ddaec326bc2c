// Stand-in for the camera barcode scanner screen MipcaActivityCapture (com.mining.app.zxing.view),
// which no registry serves. There is no camera decoding: the user types what the camera would
// read into a text box (one code per line) and confirms.
package com.mining.app.zxing.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are built in code: title (android.R.id.title), input (android.R.id.edit) and the confirm
 * button 确定 (android.R.id.button1). Confirm returns RESULT_OK with extra "result": when the
 * starting intent has extra "type" = "list", a JSON array of the non-empty trimmed lines;
 * otherwise the whole text trimmed. Back returns RESULT_CANCELED.
 */
public class MipcaActivityCapture extends Activity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean list = "list".equals(getIntent().getStringExtra("type"));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setTextSize(20);
        title.setText(list ? "扫码（每行一个码）" : "扫码");
        root.addView(title);

        input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint(list ? "输入扫到的码，每行一个" : "输入扫到的码");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setMinLines(list ? 4 : 1);
        root.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                String result;
                if (list) {
                    List<String> codes = new ArrayList<String>();
                    for (String line : text.split("\\r?\\n")) {
                        String code = line.trim();
                        if (code.length() > 0) {
                            codes.add(code);
                        }
                    }
                    result = new Gson().toJson(codes);
                } else {
                    result = text.trim();
                }
                Intent data = new Intent();
                data.putExtra("result", result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(confirm);

        setContentView(root);
    }
}
