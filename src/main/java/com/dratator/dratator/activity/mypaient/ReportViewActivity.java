/*
 * Activity that hosts NewPDFViewFragment in report_container, passing the intent's "pdf_url" extra
 * under the fragment's PDF_FILE_PATH argument key.
 */
package com.dratator.dratator.activity.mypaient;

import android.os.Bundle;
import android.view.View;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;
import com.dratator.dratator.fragment.NewPDFViewFragment;

/**
 * Shows one report file (extra "pdf_url") in NewPDFViewFragment, which fills this screen's title bar.
 */
public class ReportViewActivity extends BaseActivity {

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_report_view);
    }

    @Override
    public void findIDs() {
    }

    @Override
    public void initData() {
        // After a configuration change the fragment manager restores the existing fragment into
        // the container. A new one is added only when the container is empty; otherwise two would
        // stack.
        if (getSupportFragmentManager().findFragmentById(R.id.report_container) == null) {
            Bundle args = new Bundle();
            args.putString(NewPDFViewFragment.PDF_FILE_PATH, getIntent().getStringExtra("pdf_url"));
            NewPDFViewFragment fragment = new NewPDFViewFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.report_container, fragment).commit();
        }
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
