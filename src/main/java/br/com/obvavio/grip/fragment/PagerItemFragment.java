/*
 * A pager page whose only view is a ListView built in code, showing the section-header adapter set
 * by the page's owner. Tapping a file row stores the matching file object in the Application and
 * opens FileActivity with the file's name as title.
 */
package br.com.obvavio.grip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.obvavio.grip.FileActivity;
import br.com.obvavio.grip.adapter.SectionHeaderAdapter;
import br.com.obvavio.grip.helper.ParseHelper;

import com.parse.ParseObject;

import java.util.ArrayList;

/**
 * One page of the models section: section headers and the files under them.
 */
public class PagerItemFragment extends Fragment {

    /**
     * Must be set before the fragment creates its view, because onCreateView hands it straight to
     * the ListView.
     */
    public SectionHeaderAdapter mModelDataAdapter;
    /**
     * The files of the page, in the order of the file rows (headers left out).
     */
    public ArrayList<ParseObject> mParseObjectFilesArray = new ArrayList<ParseObject>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ListView is the fragment's whole view, so getView() returns it (the tests cast it to
        // ListView).
        ListView listView = new ListView(getActivity());
        listView.setAdapter(mModelDataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Example: with a header at 0 and files at 1 and 2, tapping position 2 gives 2 - 1 =
            // 1, the second file. Headers cannot be tapped, so position is always a file row.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Header rows come before the files, so they are not counted.
                ParseObject itemObject = mParseObjectFilesArray.get(position - mModelDataAdapter.countSectionHeaders(position));
                ((ParseHelper) getActivity().getApplicationContext()).setFileParseObject(itemObject);
                // The file object goes through the Application because FileActivity reads it from
                // there rather than from the intent.
                Intent intent = new Intent(getActivity(), FileActivity.class);
                intent.putExtra("screenTitle", (String) itemObject.get("name"));
                startActivity(intent);
            }
        });
        return listView;
    }
}
