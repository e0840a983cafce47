/*
 * Exercises the doctors' feed end to end against the clinic server's tables: listing posts,
 * liking, a post's detail with its comment and like tabs, commenting, deleting one's own post, and
 * publishing a post with two picked images. The small helpers read a row's text, reach an
 * activity's window root, and look up a circleNews row by its content so assertions can check
 * server state directly. The steps rely on the seeded order: row 0 is the logged-in doctor's own
 * post without images and row 1 another doctor's post with images.
 */
package com.syrinor.onlinehospital.user;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import clinic.ClinicServer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrinor.onlinehospital.R;
import com.syrinor.onlinehospital.ui.core.ui.moments.MomentsActivity;
import com.syrinor.onlinehospital.ui.core.ui.moments.MomentsDetailActivity;
import com.syrinor.onlinehospital.ui.core.ui.moments.ShareMomentsActivity;
import com.syrinor.onlinehospital.ui.core.ui.moments.fragment.CommentFragment;
import com.syrinor.onlinehospital.ui.core.ui.moments.fragment.LikeFragment;
import com.syrinor.onlinehospital.view.CommentDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctors' feed. */
public class MomentsTest extends UserTestBase {

    /**
     * Casts the found view to TextView, so the id must name a TextView inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View feed(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Linear scan of the server's circleNews rows for the first with this exact content; null once
     * the post is gone.
     */
    private static Map<String, Object> news(String content) {
        for (Map<String, Object> r : ClinicServer.rows("circleNews")) if (content.equals(r.get("content"))) return r;
        return null;
    }

    @Test
    public void feedLikesOpensCommentsDeletesOwnPostAndPublishesTextWithImages() throws Exception {
        me().findViewById(R.id.rl_quanzi).performClick();
        MomentsActivity moments = next(MomentsActivity.class);
        // fvMoments is both the feed's id and the id of the image grid inside each row, so list()
        // and row() called on a row reach that post's images.
        View own = row(feed(moments), R.id.fvMoments, 0), other = row(feed(moments), R.id.fvMoments, 1);
        assertEquals("今天门诊很忙。", text(own, R.id.tvContent));
        assertEquals(View.GONE, own.findViewById(R.id.fvMoments).getVisibility()); // a post without images
        assertEquals(View.VISIBLE, other.findViewById(R.id.fvMoments).getVisibility());
        other.findViewById(R.id.llLike).performClick();
        // Re-fetches row 1 on each poll, because the adapter may rebind the row after the like
        // round trip.
        await(() -> text(row(feed(moments), R.id.fvMoments, 1), R.id.tvLike).equals("1"));

        // another's post: no delete
        row(feed(moments), R.id.fvMoments, 1).performClick();
        MomentsDetailActivity others = next(MomentsDetailActivity.class);
        await(() -> text(feed(others), R.id.tvName).equals("刘医生"));
        // Only the author gets the right-hand delete action, so on another's post it must not be
        // visible.
        assertNotEquals(View.VISIBLE, others.getRightClick().getVisibility());
        others.finish();

        row(feed(moments), R.id.fvMoments, 0).performClick();
        // Built by hand from the started intent instead of next(), so the test keeps its
        // ActivityController and can later drive pause, stop and destroy.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<MomentsDetailActivity> screen = Robolectric.buildActivity(MomentsDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MomentsDetailActivity detail = screen.get();
        await(() -> detail.getRightClick().getVisibility() == View.VISIBLE);
        // Each tab fragment exists once; a count of 1 makes tabs() wait until its view exists.
        View comments = tabs(detail.getSupportFragmentManager(), CommentFragment.class, 1).get(0);
        View likes = tabs(detail.getSupportFragmentManager(), LikeFragment.class, 1).get(0);
        assertEquals("辛苦了！", text(row(comments, R.id.fvFeeds, 0), R.id.tvContent));
        // Switches to the likes tab so its list is shown before its first row is read.
        tab(detail, 1);
        assertEquals("刘医生", text(row(likes, R.id.fvFeeds, 0), R.id.tvName));
        detail.findViewById(R.id.llComment).performClick();
        CommentDialog comment = dialog(CommentDialog.class);
        ((EditText) comment.findViewById(R.id.etComment)).setText("谢谢！");
        comment.findViewById(R.id.tvCommit).performClick();
        // The seeded post had one comment, so a count of two means the new comment was saved and
        // listed.
        await(() -> list(comments, R.id.fvFeeds, 0).getAdapter().getItemCount() == 2);
        detail.findViewById(R.id.llLike).performClick();
        await(() -> list(likes, R.id.fvFeeds, 0).getAdapter().getItemCount() == 2);
        // The new like is appended after the seeded one, at index 1.
        assertEquals("王医生", text(row(likes, R.id.fvFeeds, 1), R.id.tvName));
        detail.getRightClick().performClick();
        // Taps the positive button of the delete confirmation, the latest dialog.
        confirm();
        await(detail::isFinishing);
        // Deletion is checked on the server: no circleNews row keeps that content.
        assertNull(news("今天门诊很忙。"));
        await(() -> list(feed(moments), R.id.fvMoments, 0).getAdapter().getItemCount() == 1);
        screen.pause().stop().destroy(); // the post left keeps the server's counts, not the deleted one's
        assertEquals("0", text(row(feed(moments), R.id.fvMoments, 0), R.id.tvLike));
        assertEquals("0", text(row(feed(moments), R.id.fvMoments, 0), R.id.tvComment));
        // Advances the main looper two seconds so pending refresh work runs before the share
        // screen opens.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the refresh settles

        moments.getRightClick().performClick();
        ShareMomentsActivity share = next(ShareMomentsActivity.class);
        share.findViewById(R.id.tvPhoto).performClick();
        android.content.Intent gallery; // the gallery is the last activity started
        // Drains started-for-result intents until one targets PictureSelectorActivity; the loop
        // only ends on that intent.
        do gallery = shadowOf(share).getNextStartedActivityForResult().intent;
        while (!gallery.getComponent().getClassName().equals("com.luck.picture.lib.PictureSelectorActivity"));
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File photo = new File(app.getCacheDir(), "photo" + i + ".jpg");
            // Each file holds three bytes whose last one is i, so the two photos differ in
            // content.
            Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i});
            LocalMedia media = new LocalMedia();
            media.setRealPath(photo.getPath());
            picked.add(media);
        }
        // Hands the two media back as the gallery's result, as if the user had chosen both.
        shadowOf(share).receiveResult(gallery, Activity.RESULT_OK,
                PictureSelector.putIntentResult(picked));
        // A min of 1 waits until the share screen's photo grid holds at least two items.
        assertEquals(2, list(feed(share), R.id.fvPhoto, 1).getAdapter().getItemCount());
        ((EditText) share.findViewById(R.id.etContent)).setText("新的一天。");
        share.getRightClick().performClick();
        await(share::isFinishing);
        Map<String, Object> posted = news("新的一天。");
        // imgIds is a comma-joined list, so two parts mean both images were uploaded and attached.
        assertEquals(2, String.valueOf(posted.get("imgIds")).split(",").length);
        // The post is attributed to user 101.
        assertEquals("101", String.valueOf(posted.get("createUserId")));
        await(() -> list(feed(moments), R.id.fvMoments, 0).getAdapter().getItemCount() == 2);
        // The new post follows the one that survived, at index 1.
        assertTrue(text(row(feed(moments), R.id.fvMoments, 1), R.id.tvContent).equals("新的一天。"));
        assertEquals(2, list(row(feed(moments), R.id.fvMoments, 1), R.id.fvMoments, 1).getAdapter().getItemCount()); // its images
    }

    /**
     * A second like on the same post undoes the first, both in the row's count and on the server.
     */
    @Test
    public void aSecondLikeTakesTheFirstBack() {
        me().findViewById(R.id.rl_quanzi).performClick();
        MomentsActivity moments = next(MomentsActivity.class);
        row(feed(moments), R.id.fvMoments, 1).findViewById(R.id.llLike).performClick();
        await(() -> text(row(feed(moments), R.id.fvMoments, 1), R.id.tvLike).equals("1"));
        row(feed(moments), R.id.fvMoments, 1).findViewById(R.id.llLike).performClick();
        await(() -> text(row(feed(moments), R.id.fvMoments, 1), R.id.tvLike).equals("0"));
        // Once the like is taken back, no circleNewsLike row refers to news 3102.
        for (Map<String, Object> like : ClinicServer.rows("circleNewsLike")) assertNotEquals("3102", like.get("newsId"));
    }
}
