/*
 * Lets the user pick a local MP3 file as the ring. A loader queries the device's external audio
 * media. onLoadFinished keeps only .mp3 paths, drops repeated display names, strips extensions and
 * feeds the rows to a RingSelectAdapter with the current ring marked. Tapping a row starts a
 * preview through AudioPlayer, returns the file path as the "url" extra with RESULT_OK and
 * finishes the host activity.
 */
package com.belnelia.idolclock.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.adapter.RingSelectAdapter;
import com.belnelia.idolclock.data.RingSelectItem;
import com.belnelia.idolclock.util.AudioPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalMusicFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
	private static final int LOADER_ID = 1;
    /**
     * Holds the list row to scroll to after loading: the index of the entry that matches the
     * current ring, otherwise its earlier value.
     */
    private int mPosition = 0;
    RingSelectAdapter mLocalMusicAdapter; 
    /**
     * Holds the last tapped name, without its extension; it is the only source of the name marked
     * as selected when the list loads.
     */
    private String ringName;
    public LocalMusicFragment(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_ring_local_music, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Stops any preview started by a tap, so it does not keep playing after the screen is
    	// gone.
    	AudioPlayer.getInstance(getActivity()).stop();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("本地铃声页面");
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	 MobclickAgent.onPageEnd("本地铃声页面");
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Each adapter item is a map built in onLoadFinished, with the keys ring_name and
        // ring_url.
        Map<String, String> musicMsg = (Map<String, String>) mLocalMusicAdapter.getItem(position);
        ringName = musicMsg.get("ring_name");
        String ringUrl = musicMsg.get("ring_url");
        mLocalMusicAdapter.updateSelection(ringName);
        mLocalMusicAdapter.notifyDataSetChanged();
        RingSelectItem.getInstance().setRingPager(1);
        FragmentActivity activity = getActivity();
        AudioPlayer.getInstance(activity).play(ringUrl, false,false);
        // The preview starts even without an attached activity, but only an attached activity
        // receives the result and is closed.
        if(activity!=null){
            Intent i=new Intent();
            i.putExtra("url",ringUrl);
            activity.setResult(FragmentActivity.RESULT_OK, i);
            activity.finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads only the display name and the file path, sorted by display name.
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DATA
        }, null, null,MediaStore.Audio.AudioColumns.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID) {
        	String customerRingName="";
            if(!TextUtils.isEmpty(ringName)){
            	customerRingName=ringName;
            }
            List<Map<String, String>> listMusicData = new ArrayList<Map<String, String>>();
            Set<String> set = new HashSet<String>();
            if (data != null) {
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    String name = data.getString(data.getColumnIndex(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                    String url = data.getString(data.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    // Duplicates are checked on the full display name, before stripping, so of two
                    // "song.mp3" files in different folders only the first is kept.
                    if (name != null && !set.contains(name) && url.endsWith(".mp3")) {
                        set.add(name);
                        name=removeEx(name);
						Map<String, String> map = new HashMap<String, String>();
						map.put("ring_name", name);
						map.put("ring_url", url);
						listMusicData.add(map);
                        // For example, if the last tapped name was "song", the row for "song.mp3"
                        // becomes mPosition and is shown as selected.
                        if(name.equals(customerRingName)){
                        	mPosition=listMusicData.size()-1;
                        	RingSelectItem.getInstance().setRingPager(1);
                        }
                    }
                    data.moveToNext();
                }
            }
            mLocalMusicAdapter=new RingSelectAdapter(getActivity(), listMusicData,customerRingName);
            setListAdapter(mLocalMusicAdapter);
            setSelection(mPosition);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    
    /** 去掉文件扩展名 */
    public static String removeEx(String filename){ 
        // Cuts at the last dot: "a.b.mp3" becomes "a.b" and ".mp3" becomes an empty string, while
        // a name with no dot, or an empty or null name, is returned unchanged.
        if(filename!=null&&filename.length()>0){
                int dotIndex=filename.lastIndexOf('.');
                if ((dotIndex>-1) && (dotIndex<(filename.length()))) { 
                filename=filename.substring(0, dotIndex);
                } 
        }
        return filename; 
        
    } 
}
