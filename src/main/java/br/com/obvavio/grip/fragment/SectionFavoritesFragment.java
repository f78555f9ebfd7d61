/*
 * Third section: the current user's favourites in a single list. An inline layout manager finds
 * the list view, and an inline data manager starts a RemoteDataTask for class "Favorite" on every
 * resume to fill it. Tapping a row opens that favourite's file through the same Application
 * handoff the other lists use.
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
import br.com.obvavio.grip.R;
import br.com.obvavio.grip.data.RemoteDataTask;
import br.com.obvavio.grip.helper.ParseHelper;
import br.com.obvavio.grip.interfaces.IFragment;
import br.com.obvavio.grip.manager.AbstractDataManager;
import br.com.obvavio.grip.manager.AbstractLayoutManager;

import com.parse.ParseObject;

/**
 * Section 3: the favourite files of the current user, loaded by RemoteDataTask.
 */
public class SectionFavoritesFragment extends Fragment implements IFragment {

    public AbstractLayoutManager mLayoutManager;
    public AbstractDataManager mDataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        // The layout manager only needs to find the list view, so it is an anonymous subclass here
        // instead of its own class.
        mLayoutManager = new AbstractLayoutManager(rootView, this) {
            @Override
            public void init() {
                mDataListView = (ListView) mLayoutContainer.findViewById(R.id.list_view_favorite);
            }
        };
        // init must run before the click listener is set below, because mDataListView is null
        // until init finds it.
        mLayoutManager.init();
        mDataManager = new AbstractDataManager(this, mLayoutManager) {
            @Override
            public void load() {
                // The manager passes itself, so the task can write the data manager's fields such
                // as mListData and mDataAdapter. BrowseTest shows that while the cached favourites
                // are valid a reload still shows the cached list, and after
                // setStateFavorite(false) it reads the server again.
                new RemoteDataTask(this).execute("Favorite");
            }
        };
        mLayoutManager.mDataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list has no headers, so position indexes mListData directly; each row is a
                // Favorite object, and its "file" pointer is the file that opens.
                ParseObject itemObject = mDataManager.mListData.get(position).getParseObject("file");
                ((ParseHelper) getActivity().getApplicationContext()).setFileParseObject(itemObject);
                Intent intent = new Intent(getActivity(), FileActivity.class);
                intent.putExtra("screenTitle", (String) itemObject.get("name"));
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which is how a favourite added on the file screen shows up when
        // the user comes back.
        mDataManager.load();
    }
}
