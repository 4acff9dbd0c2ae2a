package com.elbetec.ringtone.babylaugh4;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.elbetec.ringtone.babylaugh4.activity.MainActivity;

import mediaserver.MediaServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;
import android.view.ViewGroup;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        MediaServer.start();
    }

    @Test
    public void launchShowsRingtoneList() throws Exception {
        MainActivity activity = TestSupport.launch();
        System.out.println("Title: " + activity.getTitle());
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container_body)).getChildAt(0);
        TestSupport.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row: " + ((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText());
        }
        TestSupport.waitFor(() -> MyApplication.getInstance().sharedPreferences.contains(MyConstants.KEY_SUGGESTIONS_ENTRIES_JSON));
        System.out.println(MyApplication.getInstance().sharedPreferences.getAll());
        assertEquals(4, list.getAdapter().getItemCount());
        com.elbetec.ringtone.babylaugh4.model.Ringtone r = com.elbetec.ringtone.babylaugh4.model.RingtonesManager.getSharedInstance().getRingtones().get(0);
        TestSupport.waitFor(() -> r.isFileDownloaded());
        System.out.println("downloaded " + r.getFile() + " " + r.getFile().length());
    }
}
