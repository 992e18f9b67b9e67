package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavan.tellstory.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    @Test
    public void launcherShowsHomeTabWithServersContent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout recommend = activity.findViewById(R.id.recommend_content_ll);
        waitFor(() -> recommend.getChildCount() > 0);
        View banner = activity.findViewById(R.id.picture_rl);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        TextView subject = activity.findViewById(R.id.subject_name_tv);
        waitFor(() -> subject.getText().length() > 0);
        assertTrue(((LinearLayout) activity.findViewById(R.id.sleep_content_ll)).getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.story_tv).getVisibility());
    }
}
