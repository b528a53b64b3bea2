/*
 * Lists the document translation records stored on the device and lets the user delete one record
 * or all of them. The list field is handed by reference to the adapter, and iniData refills that
 * same list from DocTransData and notifies the adapter. Every deletion path therefore ends with
 * iniData, which keeps the screen in step with the database. Clearing all records first needs a
 * ShowTextDialog confirmation.
 */
package com.meltavio.translator.ui.news.doc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.meltavio.translator.R;
import com.meltavio.translator.base.BaseActivity;
import com.meltavio.translator.greendao.data.DocTransData;
import com.meltavio.translator.greendao.table.DocTransTable;
import com.meltavio.translator.ui.news.adapter.doc_list_record_adapter;
import com.meltavio.translator.ui.news.dialog.ShowTextDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocListRecordActivity extends BaseActivity {
    private RecyclerView rv_list;
    private doc_list_record_adapter doc_list_record_adapter;
    /**
     * The adapter shows this list, so it has to be changed in place; replacing it would leave the
     * adapter holding the old list.
     */
    ArrayList<DocTransTable> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_list_record);
        setSystemTitleColor();
        initView();
        // Must run after initView, because it notifies the adapter created there.
        iniData();
    }

    private void initView() {
        findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty list stops here with a toast, and the confirmation dialog is not
                // opened.
                if (list.size() == 0){
                    Toast.makeText(DocListRecordActivity.this, "请先翻译文档", Toast.LENGTH_SHORT).show();
                    return;
                }
                ShowTextDialog.showRemindDialog(DocListRecordActivity.this, "是否清空所有文档记录?", new ShowTextDialog.DialogCallBack() {
                    @Override
                    public void clickYes() {
                            // Runs only after the user confirms; iniData then empties the screen
                            // to match.
                            DocTransData.DeletaAll();
                            iniData();
                    }
                });
            }
        });
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        doc_list_record_adapter = new doc_list_record_adapter(this, list);
        doc_list_record_adapter.setOnItemClickListener(new doc_list_record_adapter.ItemClickListener() {
            @Override
            public void DeletaOne(DocTransTable docTransTable) {
                // Deletes from storage first, then reloads the whole list, not just the adapter
                // row.
                DocTransData.DeletaOne(docTransTable);
                iniData();
                Toast.makeText(DocListRecordActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            }
        });
        rv_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_list.setAdapter(doc_list_record_adapter);
    }

    private void iniData() {
        list.clear();
        List<DocTransTable> docTransTables = DocTransData.queryAll();
        list.addAll(docTransTables);
        // Reverses the order queryAll returns, so its last row comes first; rows A, B, C are shown
        // as C, B, A.
        Collections.reverse(list);
        doc_list_record_adapter.notifyDataSetChanged();
    }


}
