/*
 * Shows one already-asked question with its stocks, its answer and any follow-up answer, and lets
 * the user play either voice answer or ask a follow-up. initData takes the serialized result bean
 * from the bundle, initView binds the views, and onContextReady registers a broadcast receiver,
 * fills the views from the bean and creates the audio player. The single field playState is shared
 * by the click handler and the player callbacks: -1 means nothing plays, 1 means the main answer
 * plays, and 2 means the follow-up answer plays. MoreAnswerReceiver later fills the follow-up
 * section when a follow-up is submitted, and onDestroy releases the player and unregisters the
 * receiver.
 */
package com.telrazo.tougu.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.App;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.ask.AskAlready;
import com.telrazo.tougu.bean.ask.AskBean;
import com.telrazo.tougu.bean.ask.AskStocksBean;
import com.telrazo.tougu.bean.ask.QuestionLinearBean;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.AudioPlayer;
import com.telrazo.tougu.utils.ImageLoader;
import com.telrazo.tougu.utils.NetworkUtils;
import com.telrazo.tougu.utils.NumberFormatUtils;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.widget.QuestionDialogFragment;
import com.telrazo.tougu.widget.QuestionLinearLayout;

/**
 * 问题详情
 */
public class QuestionDetailActivity extends BaseActivity implements AudioPlayer.OnPlayerEventListener {

    /**
     * Used as the bundle key under which initData looks up the serialized result bean.
     */
    public final static String SIMPLE_NAME = QuestionDetailActivity.class.getSimpleName();

    private LinearLayout ownersLayout;
    private TextView contentText;
    private TextView sourceText;
    private TextView timeText;
    private ImageView headImage;
    private TextView touguName;
    private TextView touguIdentity;
    private TextView answerText;
    private ImageView answerPhoto;
    private TextView answerTime;
    private View moreLayout;
    private TextView moreText;
    private TextView answerButton;
    private View answerVoiceLayout;
    private ImageView answerVoiceIcon;
    private ImageView answerVoiceAnim;
    private TextView answerVoiceContent;
    private View moreAnswerVoiceLayout;
    private ImageView moreAnswerVoiceIcon;
    private ImageView moreAnswerVoiceAnim;
    private TextView moreAnswerVoiceContent;
    private TextView moreAnswerText;
    private ImageView moreAnswerPhoto;
    private TextView moreAnswerTitle;
    /**
     * Created on the first tap of the answer button and then reused, so its listener is attached
     * once.
     */
    private QuestionDialogFragment dialogFragment = null;
    /**
     * Read in initData; every later method reads from it, and onContextReady only fills the views
     * and creates the player when it is non-null.
     */
    private AskAlready.ResultBean result;
    private MoreAnswerReceiver receiver;
    private AudioPlayer player;
    /**
     * -1 means idle, 1 means the main answer audio plays, and 2 means the follow-up audio plays;
     * only one can play because both share the single player.
     */
    private int playState = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_detail;
    }

    @Override
    public void initData(Bundle bundle) {
        // Casts whatever is stored under SIMPLE_NAME; a missing entry leaves result null, which
        // onContextReady reports with a snackbar.
        result = (AskAlready.ResultBean) bundle.getSerializable
                (SIMPLE_NAME);
    }

    @Override
    protected void initView() {
        // The title bar is an included layout, so its back button and title are looked up inside
        // it rather than on the activity.
        View view = findViewById(R.id.tv_question_detail_top);
        View backView = view.findViewById(R.id.back);
        TextView title = view.findViewById(R.id.title);
        title.setText("问题详情");

        ownersLayout = findViewById(R.id.ll_question_detail_owners);
        contentText = findViewById(R.id.tv_question_detail_content);
        sourceText = findViewById(R.id.tv_question_detail_source);
        timeText = findViewById(R.id.tv_question_detail_time);
        headImage = findViewById(R.id.iv_question_detail_head);
        touguName = findViewById(R.id.tv_question_detail_touguname);
        touguIdentity = findViewById(R.id.tv_question_detail_touguidentity);
        answerText = findViewById(R.id.tv_question_detail_answer_text);
        answerPhoto = findViewById(R.id.iv_queation_detail_answer_photo);
        answerTime = findViewById(R.id.tv_question_detail_answer_time);
        moreLayout = findViewById(R.id.ll_question_detail_more);
        moreText = findViewById(R.id.tv_question_detail_more);
        answerButton = findViewById(R.id.tv_question_detail_answer);

        answerVoiceLayout = findViewById(R.id.rl_question_detail_answer_voice);
        // Both voice layouts reuse the same child ids, so each child is looked up inside its own
        // parent layout to get two separate sets of views.
        answerVoiceIcon = answerVoiceLayout.findViewById(R.id.iv_question_already_voice);
        answerVoiceAnim = answerVoiceLayout.findViewById(R.id.iv_question_already_anim);
        answerVoiceContent = answerVoiceLayout.findViewById(R.id.tv_question_already_content_voice);

        moreAnswerVoiceLayout = findViewById(R.id.rl_question_detail_more_answer_voice);
        moreAnswerVoiceIcon = moreAnswerVoiceLayout.findViewById(R.id.iv_question_already_voice);
        moreAnswerVoiceAnim = moreAnswerVoiceLayout.findViewById(R.id.iv_question_already_anim);
        moreAnswerVoiceContent = moreAnswerVoiceLayout.findViewById(R.id.tv_question_already_content_voice);

        moreAnswerText = findViewById(R.id.tv_queation_detail_more_answer_text);
        moreAnswerPhoto = findViewById(R.id.iv_queation_detail_more_answer_photo);
        moreAnswerTitle = findViewById(R.id.tv_queation_detail_more_answer_title);

        // All four listeners route to widgetClick, which dispatches on the clicked view id.
        backView.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        answerVoiceLayout.setOnClickListener(this);
        moreAnswerVoiceLayout.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        // Registered before the null check so follow-up broadcasts are received even if the bean
        // is missing.
        receiver = new MoreAnswerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ykt.answerMoreTextImg");
        intentFilter.addAction("ykt.answerMoreVoice");
        context.registerReceiver(receiver, intentFilter);

        // With no bean only the "数据异常" (data error) snackbar shows; the player is never created in
        // that case.
        if (result == null) {
            Snackbar.make(timeText, "数据异常", Snackbar.LENGTH_LONG).show();
        } else {
            if (result.getStocks() != null && result.getStocks().size() > 0) {
                ownersLayout.setVisibility(View.VISIBLE);
                // One bean instance is refilled for each stock and then handed to that stock's row
                // view.
                QuestionLinearBean bean = new QuestionLinearBean();
                for (int i = 0; i < result.getStocks().size(); i++) {
                    AskStocksBean stocksBean = result.getStocks().get(i);
                    QuestionLinearLayout linearLayout = new QuestionLinearLayout(QuestionDetailActivity
                            .this);
                    bean.setType(stocksBean.getDirection());
                    bean.setName(stocksBean.getSecuname());
                    // Position and price are set only for direction 1; other directions set just
                    // the type and name.
                    if (stocksBean.getDirection() == 1) {
                        bean.setSpace(stocksBean.getPosition());
                        bean.setPrice(stocksBean.getPrice());
                    }
                    linearLayout.setData(bean);
                    ownersLayout.addView(linearLayout);
                }
            }
            contentText.setText(TextUtils.isEmpty(result.getContext()) ? getString(R.string.nodata) :
                    result.getContext());
            // A price of 0 reads "免费" (free), any other price reads "¥" plus the value from
            // formatDecimalSmart with argument 1, and the asker name follows after a dot; for
            // example, price 0 with user "li" gives "免费 · li".
            sourceText.setText((result.getPrice() == 0 ? "免费" : "¥" + NumberFormatUtils
                    .formatDecimalSmart(result.getPrice(), 1)) + " · " + (TextUtils.isEmpty(result
                    .getUsername()) ? getString(R.string.nodata) : result.getUsername()));
            timeText.setText(result.getCreatetime());

            // The avatar comes from the uid stored in preferences, not from a field of the result
            // bean.
            ImageLoader.loadAvatar(context, PrefsUtils.getString("uid"), headImage);
            touguName.setText(TextUtils.isEmpty(result.getTouguname()) ? getString(R.string.nodata) :
                    result.getTouguname());
            touguIdentity.setText((TextUtils.isEmpty(result.getQuanshang()) ? getString(R.string.nodata) :
                    result.getQuanshang()) + "  " + (TextUtils.isEmpty(result.getJobtitle()) ? getString(R
                    .string.nodata) : result.getJobtitle()));
            answerTime.setText(result.getAsnwertime());

            String more_answertype = result.getMore_answertype();
            // The follow-up question block stays hidden unless the bean carries follow-up text.
            if (!TextUtils.isEmpty(result.getMore_context())) {
                moreLayout.setVisibility(View.VISIBLE);
                moreText.setText(result.getMore_context());
            }

            // Answer type "1" shows text, "2" shows the voice bar with its length label, and "3"
            // shows text plus a cover picture; any other value leaves all three answer views
            // hidden.
            switch (result.getAnswer_type()) {
                case "1":
                    answerText.setVisibility(View.VISIBLE);
                    answerText.setText(TextUtils.isEmpty(result.getAnswer()) ? getString(R.string
                            .nodata) : result.getAnswer());
                    break;
                case "2":
                    answerVoiceLayout.setVisibility(View.VISIBLE);
                    answerVoiceContent.setText(result.getVideolenString());
                    break;
                case "3":
                    answerText.setVisibility(View.VISIBLE);
                    answerText.setText(TextUtils.isEmpty(result.getAnswer()) ? getString(R.string.nodata) :
                            result.getAnswer());
                    answerPhoto.setVisibility(View.VISIBLE);
                    ImageLoader.loadPublishImage(context, result.getCover(), answerPhoto);
                    break;
            }

            // Statuses 4 and 14 hide the follow-up button and show the follow-up answer, chosen by
            // more_answertype with the same 1/2/3 meaning as the main answer; every other status
            // keeps the button visible and the follow-up answer hidden.
            switch (result.getQastatus()) {
                case 4:
                case 14:
                    answerButton.setVisibility(View.GONE);
                    moreAnswerTitle.setVisibility(View.VISIBLE);
                    if (more_answertype.equals("1")) {
                        moreAnswerText.setVisibility(View.VISIBLE);
                        moreAnswerText.setText(TextUtils.isEmpty(result.getMore_answer()) ? getString(R
                                .string.nodata) : result.getMore_answer());
                    } else if (more_answertype.equals("2")) {
                        moreAnswerVoiceLayout.setVisibility(View.VISIBLE);
                        moreAnswerVoiceContent.setText(result.getMoreVideolenString());
                    } else if (more_answertype.equals("3")) {
                        moreAnswerText.setVisibility(View.VISIBLE);
                        moreAnswerPhoto.setVisibility(View.VISIBLE);
                        moreAnswerText.setText(TextUtils.isEmpty(result.getMore_answer()) ? getString(R
                                .string.nodata) : result.getMore_answer());
                        ImageLoader.loadPublishImage(context, result.getMore_cover(), moreAnswerPhoto);
                    }
                    break;
            }
            // The activity is its own player listener, so onStopped and onPlaybackCompleted can
            // reset the icon and animation of whichever bar was playing.
            player = new AudioPlayer();
            player.init(QuestionDetailActivity.this);
            player.setOnPlayerEventListener(this);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl_question_detail_answer_voice:
                try {
                    // A length of zero or less, or an empty media URL, is treated as audio still
                    // under review, and nothing is played.
                    if (result.getVideolen() <= 0 || TextUtils.isEmpty(result.getMediaurl())) {
                        Toast.makeText(context, "音频审核中，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A tap while idle starts the main answer: state goes to 1, the static icon is
                    // hidden and the frame animation starts.
                    if (playState == -1) {
                        playState = 1;
                        player.play(result.getMediaurl());
                        answerVoiceIcon.setVisibility(View.INVISIBLE);
                        AnimationDrawable answerAnimation = (AnimationDrawable) answerVoiceAnim.getDrawable();
                        answerAnimation.start();
                    } else {
                        // A second tap on the playing main answer stops it and returns to idle, so
                        // the bar toggles.
                        if (playState == 1) {
                            playState = -1;
                            player.stop();
                            answerVoiceIcon.setVisibility(View.VISIBLE);
                            AnimationDrawable answerAnimation = (AnimationDrawable) answerVoiceAnim.getDrawable();
                            answerAnimation.stop();
                        } else if (playState == 2) {
                            playState = 1;
                            player.play(result.getMediaurl());
                            moreAnswerVoiceIcon.setVisibility(View.VISIBLE);
                            AnimationDrawable moreAnswerAnimation = (AnimationDrawable) moreAnswerVoiceAnim
                                    .getDrawable();
                            moreAnswerAnimation.stop();
                            answerVoiceIcon.setVisibility(View.INVISIBLE);
                            AnimationDrawable answerAnimation = (AnimationDrawable) answerVoiceAnim.getDrawable();
                            answerAnimation.start();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "音频审核中，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.rl_question_detail_more_answer_voice:
                try {
                    // Unlike the main answer, only the length is checked here; the follow-up media
                    // URL is passed to the player without an emptiness test.
                    if (result.getMore_videolen() <= 0) {
                        Toast.makeText(context, "音频审核中，请稍后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Mirrors the main-answer branch with the states swapped: idle to 2 plays the
                    // follow-up, 1 to 2 switches bars, and 2 to -1 stops.
                    if (playState == -1) {
                        playState = 2;
                        player.play(result.getMore_mediaurl());
                        moreAnswerVoiceIcon.setVisibility(View.INVISIBLE);
                        AnimationDrawable moreAnswerAnimation = (AnimationDrawable) moreAnswerVoiceAnim
                                .getDrawable();
                        moreAnswerAnimation.start();
                    } else {
                        if (playState == 1) {
                            playState = 2;
                            player.play(result.getMore_mediaurl());
                            answerVoiceIcon.setVisibility(View.VISIBLE);
                            AnimationDrawable answerAnimation = (AnimationDrawable) answerVoiceAnim
                                    .getDrawable();
                            answerAnimation.stop();
                            moreAnswerVoiceIcon.setVisibility(View.INVISIBLE);
                            AnimationDrawable moreAnswerAnimation = (AnimationDrawable) moreAnswerVoiceAnim
                                    .getDrawable();
                            moreAnswerAnimation.start();
                        } else if (playState == 2) {
                            playState = -1;
                            player.stop();
                            moreAnswerVoiceIcon.setVisibility(View.VISIBLE);
                            AnimationDrawable moreAnswerAnimation = (AnimationDrawable) moreAnswerVoiceAnim
                                    .getDrawable();
                            moreAnswerAnimation.stop();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "音频审核中，请稍后再试", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.tv_question_detail_answer:
                // Status 13 blocks the follow-up and only shows "追问已过期" (follow-up expired); other
                // statuses open the choice dialog.
                if (result.getQastatus() == 13) {
                    Snackbar.make(answerButton, "追问已过期", Snackbar.LENGTH_SHORT).show();
                } else {
                    if (dialogFragment == null) {
                        dialogFragment = new QuestionDialogFragment();
                        dialogFragment.setOnItemClickListener(itemClickListener);
                    }
                    dialogFragment.show(getSupportFragmentManager(), "question");
                }
                break;
        }
    }

    /**
     * Copies the question text, ids and stocks into a new AskBean and opens the text ask screen
     * for position 0 or the voice ask screen for any other position.
     */
    QuestionDialogFragment.OnQuestionItemClickListener itemClickListener = new QuestionDialogFragment
            .OnQuestionItemClickListener() {
        @Override
        public void onItemSelected(int position) {
            AskBean bean = new AskBean();
            bean.setContext(result.getContext());
            bean.setQid(result.getQid());
            bean.setUid(result.getUserid());
            bean.setStocks(result.getStocks());
            // Sets a global mode on App before the ask screen starts, so the ask screens can read
            // it.
            App.answerMode = 2;
            if (position == 0) {
                Intent intent = new Intent(context,
                        AskTextActivity.class);
                intent.putExtra(AskTextActivity.TAG, bean);
                QuestionDetailActivity.this.startActivity(intent);
            } else {
                Intent intent = new Intent(context,
                        AskVoiceActivity.class);
                intent.putExtra(AskVoiceActivity.TAG, bean);
                QuestionDetailActivity.this.startActivity(intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both checks are needed because player and receiver stay null when onContextReady did not
        // finish setting them up.
        if (player != null) {
            player.release();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any audio when the activity leaves the screen; playState is reset only if the
        // player then reports onStopped or completion.
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {
        // Resets only the bar that matches the current state, then marks the player idle; the
        // click handlers change playState before calling stop or play, so this sees the new state.
        if (playState == 1) {
            answerVoiceIcon.setVisibility(View.VISIBLE);
            AnimationDrawable answerAnimation = (AnimationDrawable) answerVoiceAnim.getDrawable();
            answerAnimation.stop();
        } else if (playState == 2) {
            moreAnswerVoiceIcon.setVisibility(View.VISIBLE);
            AnimationDrawable moreAnswerAnimation = (AnimationDrawable) moreAnswerVoiceAnim.getDrawable();
            moreAnswerAnimation.stop();
        }
        playState = -1;
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onProgress(int progress, int max) {

    }

    @Override
    public void onPlaybackCompleted() {
        // Same reset as onStopped, so a clip that ends on its own returns its bar to the static
        // icon and lets the next tap start it again.
        if (playState == 1) {
            answerVoiceIcon.setVisibility(View.VISIBLE);
            AnimationDrawable answerAnimation = (AnimationDrawable) answerVoiceAnim.getDrawable();
            answerAnimation.stop();
        } else if (playState == 2) {
            moreAnswerVoiceIcon.setVisibility(View.VISIBLE);
            AnimationDrawable moreAnswerAnimation = (AnimationDrawable) moreAnswerVoiceAnim.getDrawable();
            moreAnswerAnimation.stop();
        }
        playState = -1;
    }

    /**
     * Receives the two actions registered in onContextReady and updates the follow-up section in
     * place, so the screen shows a newly submitted follow-up without reloading the bean.
     */
    private class MoreAnswerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ykt.answerMoreTextImg":
                    // Text or image follow-ups hide the ask button and show the new text; the
                    // image is shown only when a name arrives, and it is loaded from
                    // IMAGE_BASE_URL plus that name.
                    answerButton.setVisibility(View.GONE);
                    moreAnswerTitle.setVisibility(View.VISIBLE);
                    moreAnswerText.setVisibility(View.VISIBLE);
                    String moreText = intent.getStringExtra("more_text");
                    String moreIcon = intent.getStringExtra("more_img");
                    moreAnswerText.setText(moreText);
                    if (!TextUtils.isEmpty(moreIcon)) {
                        moreAnswerPhoto.setVisibility(View.VISIBLE);
                        ImageLoader.loadPublishImage(context, AppConstants.IMAGE_BASE_URL + moreIcon,
                                moreAnswerPhoto);
                    }
                    break;
                case "ykt.answerMoreVoice":
                    // A voice follow-up only shows its bar with the "审核中" (under review) label; no
                    // media URL arrives here, so a tap still checks the bean's follow-up length.
                    answerButton.setVisibility(View.GONE);
                    moreAnswerTitle.setVisibility(View.VISIBLE);
                    moreAnswerVoiceLayout.setVisibility(View.VISIBLE);
                    moreAnswerVoiceContent.setText("审核中");
                    break;
            }

        }
    }
}
