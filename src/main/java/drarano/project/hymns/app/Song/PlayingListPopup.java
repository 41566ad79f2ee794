/*
 * A dialog that lists the current playlist and plays the tapped song. Its full constructor sizes
 * it once and places it above the player bar, full width and ending below the action bar. Later
 * playlists arrive through setiAudioListController, which refreshes the adapter rather than
 * building a new dialog. A tap forwards the row position to the list controller as the song index.
 */
package drarano.project.hymns.app.Song;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import drarano.project.hymns.R;
import drarano.project.hymns.adapter.SongCatalogAdapter;
import drarano.project.hymns.datamodel.MyCatalogNavigation;
import drarano.project.hymns.dataprovider.model.SongObj;
import drarano.project.hymns.setting.AudioType;

import java.util.ArrayList;

import org.json.JSONException;

public class PlayingListPopup extends Dialog implements AdapterView.OnItemClickListener {

    private Context context;
    private ListView lvPlaying;
    private IAudioListController iAudioListController;
    private MyCatalogNavigation catalog;
    private ArrayList<SongObj> songList;
    private SongCatalogAdapter adapter;

    /**
     * Builds no list, adapter or controller, so onItemClick and setiAudioListController need the
     * other constructor.
     */
    public PlayingListPopup(Context context) {
        super(context);
    }

    public PlayingListPopup(Context c, View playerControllerView, IAudioListController audioListController,
                            MyCatalogNavigation catalogPlaylist, ArrayList<SongObj> songList) {
        super(c);
        this.context = c;

        this.iAudioListController = audioListController;
        this.catalog = catalogPlaylist;
        this.songList = songList;
        setContentView(R.layout.popup_playing_list);
        setTitle("Đang Phát");


        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme defines no action bar size, the height stays 0 and nothing is subtracted
        // for it.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        float scale = context.getResources().getDisplayMetrics().density;

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Screen height minus 90 dp and 25 dp minus the action bar: 1920 px at density 3 with a
        // 168 px bar gives 1920 − 270 − 168 − 75 = 1407 px.
        params.height = displaymetrics.heightPixels - (int) (90 * scale) - actionBarHeight - (int) (25 * scale);
        params.gravity = Gravity.BOTTOM;
        // With bottom gravity, y lifts the dialog off the bottom edge by the controller bar's
        // layout height.
        params.y = playerControllerView.getLayoutParams().height;
        // Clears the dim flag so the screen behind the list stays at full brightness.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);

        lvPlaying = (ListView) findViewById(R.id.lvPlayingList);
        adapter = new SongCatalogAdapter(context, R.layout.list_item_playing_song, songList, AudioType.NONE);

        lvPlaying.setAdapter(adapter);
        lvPlaying.setOnItemClickListener(this);
    }

    public void setiAudioListController(IAudioListController iAudioController, MyCatalogNavigation catalogPlaylist, ArrayList<SongObj> songList) {
        this.iAudioListController = iAudioController;
        this.catalog = catalogPlaylist;
        // Refreshes the rows through the adapter; the songList field keeps the list given to the
        // constructor.
        adapter.refresAdapter(songList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            // The row position is used directly as the song index. On a JSONException the popup
            // shows a short toast.
            iAudioListController.playAudioInListController(position);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Lỗi. Không phát được bài hát", Toast.LENGTH_SHORT).show();
        }
    }
}
