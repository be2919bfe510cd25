/*
 * Checks each RecyclerView adapter's binding rules row by row, using beans parsed by Gson from
 * JSON shaped like the server's replies. bind() places an adapter in a tall RecyclerView inside a
 * fresh Activity, and row() idles the main looper before reading a view holder, so every row is
 * laid out when it is read. Listeners are dynamic proxies that record each callback as its name
 * and int arguments in calls, and each test ends by comparing that list with the expected taps.
 * The stock test is the only one that asks the quote server, through the app's own client and
 * request signing.
 */
package com.telrazo.tougu.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrazo.tougu.R;
import com.telrazo.tougu.Screens;
import com.telrazo.tougu.bean.ClassCommentBean;
import com.telrazo.tougu.bean.CommentBean;
import com.telrazo.tougu.bean.DianjinInfoBean;
import com.telrazo.tougu.bean.Notify;
import com.telrazo.tougu.bean.Repeal;
import com.telrazo.tougu.bean.SearchTrade;
import com.telrazo.tougu.bean.SortedDeal;
import com.telrazo.tougu.bean.Spirit;
import com.telrazo.tougu.bean.Storage;
import com.telrazo.tougu.bean.ViewpointVideo;
import com.telrazo.tougu.bean.Wisdom;
import com.telrazo.tougu.bean.WisdomDetailDeal;
import com.telrazo.tougu.bean.ask.AskAlready;
import com.telrazo.tougu.bean.ask.AskMe;
import com.telrazo.tougu.bean.ask.AskTouguInfo;
import com.telrazo.tougu.bean.ask.QuestionResultBeanList;
import com.telrazo.tougu.bean.ask.TabClickBean;
import com.telrazo.tougu.utils.QuoteApiClient;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.DoubleTextView;
import com.telrazo.tougu.widget.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Each adapter binds its beans (built from JSON as the server sends them) into its rows, one test per kind of row. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {

    private Activity activity;
    /**
     * Filled by every listener proxy. JUnit creates a new instance for each test, so the list
     * starts empty per test; the stock test also clears it between its two modes.
     */
    private final List<String> calls = new ArrayList<>();
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        assertTrue(Screens.SERVER.url().length() > 0); // the app's base URLs point at the stand-in server
        // A plain Activity gives the adapters a context and bind() a window to set content into.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The adapter in a RecyclerView tall enough to lay out every row. */
    private RecyclerView bind(RecyclerView.Adapter<?> adapter) {
        // A LinearLayoutManager lays rows out in adapter order, so row positions match adapter
        // positions.
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(rv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6000));
        // Setting the content attaches the RecyclerView to a window, which layout needs. Each call
        // replaces the previous content, so only the latest bound list is live.
        activity.setContentView(root);
        idle();
        return rv;
    }

    private static void idle() {
        // Runs posted work on the main looper, such as layout passes and notify calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView rv, int position) {
        // Idles first so a layout pass queued by a data change or click has run. Without it,
        // findViewHolderForAdapterPosition could return null or a stale holder.
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String dtv(View row, int id) {
        DoubleTextView view = (DoubleTextView) row.findViewById(id);
        // Joins the label and value of a DoubleTextView as "label/value". For example, a price
        // header reads "回答价格/-" before the info arrives.
        return ((TextView) view.getChildAt(0)).getText() + "/" + ((TextView) view.getChildAt(1)).getText();
    }

    private static int colour(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private int res(int colour) {
        return ContextCompat.getColor(activity, colour);
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** A listener of any adapter interface that records "method(int args...)". */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        // The proxy implements whichever listener interface it is given. Every call is logged, and
        // null is returned, which suits callbacks returning void.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                StringBuilder call = new StringBuilder(method.getName()).append('(');
                for (int i = 0; args != null && i < args.length; i++) {
                    // Only Integer arguments are kept, each followed by a comma, so onItemClick(2)
                    // is logged as "onItemClick(2,)" and a call with no ints as
                    // "onSquareTabClick()".
                    call.append(args[i] instanceof Integer ? args[i] + "," : "");
                }
                calls.add(call.append(')').toString());
                return null;
            }
        });
    }

    private <T> List<T> list(String json, TypeToken<List<T>> type) {
        // The TypeToken keeps the list's element type for Gson. The JSON uses unquoted keys and
        // single quotes, which Gson's lenient parsing accepts.
        return gson.fromJson(json, type.getType());
    }

    @Test
    public void wisdomRowsShowStatusPriceQuotaAndProgress() {
        List<Wisdom.ResultBean> wisdoms = list("["
                + "{pname:'稳健价值精选',status:2,price:199.9,startdate:'2025-01-01 00:00:00',enddate:'2027-12-31 23:59:59',inserving:23,remain:1000000,totalyield:0.1234,totalincome:19104.6,rate:0.3,hasShow:false},"
                + "{pname:'b',status:1,price:99,startdate:'2025-01-01 00:00:00',enddate:'2025-12-31 00:00:00',inserving:0,remain:77,totalyield:0,totalincome:0,rate:0.5,hasShow:true},"
                + "{pname:'c',status:4,price:99,startdate:'2024-01-01 00:00:00',enddate:'2024-12-31 00:00:00',remain:0,rate:1,hasShow:true},"
                + "{pname:'d',status:0,price:99,startdate:'2026-01-01 00:00:00',enddate:'2026-12-31 00:00:00',remain:5,rate:0,hasShow:true}]",
                new TypeToken<List<Wisdom.ResultBean>>() {
                });
        WisdomAdapter adapter = new WisdomAdapter();
        adapter.setOnClickListener(listener(WisdomAdapter.OnItemClickListener.class));
        adapter.setHeaderView(new View(activity));
        adapter.setWisdoms(wisdoms);
        RecyclerView rv = bind(adapter);
        // Four packages plus the header give 5 items.
        assertEquals(5, adapter.getItemCount());

        View first = row(rv, 1);
        assertEquals("正在销售", text(first, R.id.wisdom_item_status));
        // The price 199.9 is shown as whole yuan, "¥ 199/月", and the income 19104.6 below is shown
        // as "19104".
        assertEquals("¥ 199/月", text(first, R.id.wisdom_item_price));
        assertEquals("稳健价值精选", text(first, R.id.wisdom_item_name));
        assertEquals("服务期限    2025-01-01-2027-12-31", text(first, R.id.wisdom_item_deadline));
        assertEquals("服务中        23", text(first, R.id.wisdom_item_number));
        // remain 1000000 is shown as "不限", while remain 77 in the next row is shown as the number.
        assertEquals("剩余名额    不限", text(first, R.id.wisdom_item_left));
        // totalyield 0.1234 is shown as a percentage with two decimals, "12.34%".
        assertEquals("12.34%", text(first, R.id.wisdom_item_rate));
        assertEquals("19104", text(first, R.id.wisdom_item_income));
        assertEquals("剩余名额    77", text(row(rv, 2), R.id.wisdom_item_left));
        String[] status = {"正在销售", "待售", "已结束", "审核中"};
        int[] tops = {R.drawable.shape_wisdom_item_blue, R.drawable.shape_wisdom_item_orange, R.drawable.shape_wisdom_item_darkgray, R.drawable.shape_wisdom_item_gray};
        // Status codes 2, 1, 4, 0 in data order map to these labels and top-strip drawables; row i
        // + 1 holds package i because of the header.
        for (int i = 0; i < 4; i++) {
            View r = row(rv, i + 1);
            assertEquals(status[i], text(r, R.id.wisdom_item_status));
            assertEquals(tops[i], shadowOf(r.findViewById(R.id.wisdom_item_top).getBackground()).getCreatedFromResId());
        }
        // a row already shown jumps to its rate, a new one animates to it
        assertEquals(0.5f, ((ProgressView) row(rv, 2).findViewById(R.id.wisdom_item_progress)).getProgress(), 0f);
        ProgressView animated = (ProgressView) first.findViewById(R.id.wisdom_item_progress);
        assertEquals(0f, animated.getProgress(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0.3f, animated.getProgress(), 0.001f);

        row(rv, 3).performClick();
        // The click on adapter position 3 is reported as data index 2, since the header isn't
        // counted.
        assertEquals(Arrays.asList("onItemClick(2,)"), calls);
    }

    @Test
    public void viewpointRowsFollowTheArticleType() {
        List<ViewpointVideo.ResultBean> videos = list("["
                + "{id:1,title:'文字观点',article_type:'text-without-thumbnail',isrecommend:-1,comment_count:3,creationtime:'2025-05-20 10:02:00'},"
                + "{id:2,title:'语音观点',article_type:'audio-without-thumbnail',isrecommend:1,comment_count:0,creationtime:'2025-05-21 09:00:00'}]",
                new TypeToken<List<ViewpointVideo.ResultBean>>() {
                });
        ViewpointAdapter adapter = new ViewpointAdapter(activity);
        adapter.setOnVideoClick(listener(ViewpointAdapter.OnVideoClickListener.class));
        adapter.setHeaderView(new View(activity));
        adapter.setVideos(videos);
        RecyclerView rv = bind(adapter);

        // The header view passed in is shown as an invisible first row.
        assertEquals(View.INVISIBLE, row(rv, 0).getVisibility());
        View text = row(rv, 1);
        assertEquals("文字观点", text(text, R.id.item_video_title));
        assertEquals("3", text(text, R.id.item_video_commend));
        // The creation time "2025-05-20 10:02:00" is shortened to month-day hour:minute.
        assertEquals("05-20 10:02", text(text, R.id.item_video_time));
        // isrecommend -1 hides the recommend badge and 1 shows it. A text article without a
        // thumbnail hides the thumbnail, while the audio type shows it along with the play icon.
        assertEquals(View.GONE, visibility(text, R.id.item_video_recommend));
        assertEquals(View.GONE, visibility(text, R.id.item_video_thumb));
        View audio = row(rv, 2);
        assertEquals(View.VISIBLE, visibility(audio, R.id.item_video_recommend));
        assertEquals(View.VISIBLE, visibility(audio, R.id.item_video_thumb));
        assertEquals(View.VISIBLE, visibility(audio, R.id.item_video_play));
        audio.performClick();
        // A tap on adapter position 2 reports data index 1.
        assertEquals(Arrays.asList("onVideoClick(1,)"), calls);
    }

    @Test
    public void questionRowsHeaderGateTabsAskedAndAnswered() {
        QuestionAdapter adapter = new QuestionAdapter();
        TabClickBean tab = new TabClickBean();
        tab.setPosition(2);
        adapter.setTabClick(tab);
        adapter.setOnQuestionClickListener(listener(QuestionAdapter.OnQuestionClickListener.class));
        RecyclerView rv = bind(adapter);

        // before the advisor's info arrives: placeholders, and the price cannot be tapped
        assertEquals("回答价格/-", dtv(row(rv, 0), R.id.question_price));
        assertFalse(row(rv, 0).findViewById(R.id.question_price).isEnabled());
        // With tab position 2, the ask-me tab is drawn in the dark colour and the square tab in
        // grey.
        assertEquals(res(R.color.black333333), colour(row(rv, 1), R.id.question_tab_askme));
        assertEquals(res(R.color.greyA0A0A0), colour(row(rv, 1), R.id.question_tab_square));

        // Each case is {status, verifystatus, expected price label, price enabled}. For example,
        // status 3 with price 5 shows "5元/条" and can't be tapped, while status 1 with verifystatus
        // -1 offers "申请开通".
        String[][] gates = {{"1", "-1", "申请开通", "true"}, {"1", "1", "审核中", "false"}, {"2", "100", "申请收费", "true"}, {"3", "100", "5元/条", "false"}};
        for (String[] gate : gates) {
            adapter.setHeaderInfo(gson.fromJson("{status:" + gate[0] + ",verifystatus:" + gate[1]
                    + ",price:5,aswcnt:12,satis_rate:0.9,income:88.5}", AskTouguInfo.ResultBean.class));
            View header = row(rv, 0);
            assertEquals(gate[2], dtv(header, R.id.question_price).split("/", 2)[1]);
            assertEquals(Boolean.parseBoolean(gate[3]), header.findViewById(R.id.question_price).isEnabled());
            assertEquals("回答数/12", dtv(header, R.id.question_answer_amount));
            // income 88.5 is shown with two decimals and a 元 suffix.
            assertEquals("收入/88.50元", dtv(header, R.id.question_income));
        }

        QuestionResultBeanList result = new QuestionResultBeanList();
        result.addToAskMeResultBeanList(list("["
                + "{qid:1,username:'股友A',context:'浦发银行能加仓吗？',createtime:'2025-06-02 11:20',price:0,aswcnt:1,qastatus:1,stocks:[{secuname:'浦发银行'}]},"
                + "{qid:2,username:'股友B',context:'过期的问题',createtime:'2025-06-01 09:00',price:2.5,aswcnt:0,qastatus:11,stocks:[]}]",
                new TypeToken<List<AskMe.ResultBean>>() {
                }));
        result.setType(1);
        adapter.setResult(result);
        // Rows 0 and 1 are the header and the tab row, so questions start at adapter position 2.
        View open = row(rv, 2);
        // price 0 is shown as "免费", and the stock list shows each name as "# name" followed by
        // four spaces.
        assertEquals("免费", text(open, R.id.tv_question_price));
        assertEquals("提问者：股友A", text(open, R.id.tv_question_question_name));
        assertEquals("回答：1", text(open, R.id.tv_question_answer_amount));
        assertEquals("浦发银行能加仓吗？", text(open, R.id.tv_question_title));
        assertEquals("# 浦发银行    ", ((TextView) ((LinearLayout) open.findViewById(R.id.ll_question_stocks)).getChildAt(0)).getText().toString());
        View expired = row(rv, 3);
        // qastatus 11 marks the question expired: its answer count reads "过期未回答", its title turns
        // grey, and an empty stock list hides the stock row.
        assertEquals("¥2.5", text(expired, R.id.tv_question_price));
        assertEquals("过期未回答", text(expired, R.id.tv_question_answer_amount));
        assertEquals(View.GONE, visibility(expired, R.id.ll_question_stocks));
        assertEquals(res(R.color.greyA0A0A0), colour(expired, R.id.tv_question_title));
        expired.performClick();
        expired.findViewById(R.id.iv_question_close).performClick();
        // the row that showed a stock is reused for a question that names none
        result.getAskMeResultBeanList().set(0, gson.fromJson("{qid:5,context:'大盘怎么看',qastatus:1}", AskMe.ResultBean.class));
        adapter.setResult(result);
        // The rebind has to hide the stock row again. Otherwise the reused view would keep the
        // previous question's stock.
        assertEquals(View.GONE, visibility(row(rv, 2), R.id.ll_question_stocks));

        result.addToAskAlreadyResultBeanList(list("["
                + "{qid:3,context:'茅台怎么看',answer_type:'1',answer:'长期持有',asnwertime:'2025-06-03 10:00',pingjia:4,price:9.9,more_context:'还能涨吗'},"
                + "{qid:4,context:'平安呢',answer_type:'2',videolen:75,asnwertime:'2025-06-03 11:00',pingjia:-1,price:0}]",
                new TypeToken<List<AskAlready.ResultBean>>() {
                }));
        result.setType(2);
        adapter.setResult(result);
        // With type 2 the same rows show answered questions.
        View textAnswer = row(rv, 2);
        assertEquals("问：茅台怎么看", text(textAnswer, R.id.tv_question_already_title));
        assertEquals("追问：还能涨吗", text(textAnswer, R.id.tv_question_already_more_content));
        assertEquals("长期持有", text(textAnswer, R.id.tv_question_already_content));
        // answer_type '1' is a text answer, so the voice box is hidden and the follow-up and
        // answer text are shown.
        assertEquals(View.GONE, visibility(textAnswer, R.id.rl_question_already_content_voice));
        assertEquals("发表于 2025-06-03 10:00", text(textAnswer, R.id.tv_question_already_time));
        // pingjia 4 reads "满意" and -1 reads "未评价".
        assertEquals("评价： 满意", text(textAnswer, R.id.tv_question_already_evaluate));
        assertEquals("¥9.9", text(textAnswer, R.id.tv_question_already_price));
        View voiceAnswer = row(rv, 3);
        assertEquals(View.GONE, visibility(voiceAnswer, R.id.tv_question_already_more_content));
        assertEquals(View.GONE, visibility(voiceAnswer, R.id.tv_question_already_content));
        // videolen 75 seconds is shown as 1 minute 15 seconds, "1'15''". Voice answers hide both
        // text fields.
        assertEquals("1'15''", text(voiceAnswer, R.id.tv_question_already_content_voice));
        assertEquals("评价： 未评价", text(voiceAnswer, R.id.tv_question_already_evaluate));
        voiceAnswer.findViewById(R.id.rl_question_already_content_voice).performClick();

        row(rv, 1).findViewById(R.id.question_tab_square).performClick();
        // Tapping the square tab changes the shared TabClickBean's position from 2 to 1.
        assertEquals(1, tab.getPosition());
        // Question clicks report the data index, 1 for adapter position 3, but the voice click
        // reports the adapter position 3 itself.
        assertEquals(Arrays.asList("onAskMeItemClick(1,)", "onAskMeCloseClick(1,)", "onAlreadyVoiceClick(3,)", "onSquareTabClick()"), calls);
    }

    @Test
    public void commentRowsCloseAndOpenTheirSubReplies() {
        List<CommentBean> comments = list("["
                + "{id:1,reply_count:2,text:'分析得很透彻',creationtime:'2025-05-20 10:02:00',mvms_mobile_app_user:{smguserid:'20001',username:'股友A',userispay:1}},"
                + "{id:2,reply_count:2,text:'同问',creationtime:'2025-05-21 09:00:00',isOpen:true,mvms_mobile_app_user:{smguserid:'20002',username:'股友B',userispay:0},"
                + " resultBean:[{discri:'comment',text:'谢谢',mvms_mobile_app_user:{username:'投顾'}},"
                + "  {discri:'reply',text:'同意',mvms_mobile_app_user:{username:'股友C'},parent_app_user:{username:'投顾'}}]}]",
                new TypeToken<List<CommentBean>>() {
                });
        CommentAdapter adapter = new CommentAdapter();
        adapter.setOnMoreClickListener(listener(CommentAdapter.OnMoreClickListener.class));
        adapter.setHeaderView(new View(activity));
        adapter.setComments(comments);
        RecyclerView rv = bind(adapter);

        View closed = row(rv, 1);
        assertEquals("股友A", text(closed, R.id.dianjin_name));
        // userispay 1 shows the paid mark and 0 makes it INVISIBLE, which keeps its space.
        assertEquals(View.VISIBLE, visibility(closed, R.id.dianjin_paid));
        assertEquals("05-20 10:02", text(closed, R.id.dianjin_time));
        assertEquals("分析得很透彻", text(closed, R.id.dianjin_comment));
        // A closed comment hides its sub-replies and offers "查看全部2条回复" from reply_count. An open
        // one (isOpen true) shows them and offers "收起".
        assertEquals("查看全部2条回复", text(closed, R.id.dianjin_subreplymore));
        assertEquals(View.GONE, visibility(closed, R.id.dianjin_subreplyrv));
        View open = row(rv, 2);
        assertEquals(View.INVISIBLE, visibility(open, R.id.dianjin_paid));
        assertEquals("收起", text(open, R.id.dianjin_subreplymore));
        RecyclerView replies = (RecyclerView) open.findViewById(R.id.dianjin_subreplyrv);
        assertEquals(View.VISIBLE, replies.getVisibility());
        // A "comment" sub-reply reads "name : text". A "reply" one adds "回复 parent", giving "股友C
        // 回复 投顾 : 同意".
        assertEquals("投顾 : 谢谢", text(row(replies, 0), R.id.reply_content));
        assertEquals("股友C 回复 投顾 : 同意", text(row(replies, 1), R.id.reply_content));

        closed.findViewById(R.id.dianjin_subreplymore).performClick();
        open.performClick();
        row(replies, 1).performLongClick();
        // Positions skip the header: the more link of row 1 reports 0, and a tap on row 2 reports
        // 1. A long press on reply 1 of comment 1 reports both indexes, (1,1).
        assertEquals(Arrays.asList("onSubReplyMoreClick(0,)", "onItemClick(1,)", "onSubReplyClick(1,1,)"), calls);
    }

    @Test
    public void headerSetOnAShownCommentListTakesTheFirstRow() {
        String json = "[{id:1,text:'同问',content:'同问',creationtime:'2025-05-20 10:02:00',mvms_mobile_app_user:{smguserid:'20001',username:'股友A'}}]";
        CommentAdapter comments = new CommentAdapter();
        comments.setComments(list(json, new TypeToken<List<CommentBean>>() {
        }));
        RecyclerView rv = bind(comments);
        View header = new View(activity);
        comments.setHeaderView(header);
        // A header set after the list is bound takes row 0 and pushes the first comment down to
        // row 1. The same holds for the class comment adapter below.
        assertSame(header, row(rv, 0));
        assertEquals("股友A", text(row(rv, 1), R.id.dianjin_name));

        ClassCommentAdapter classComments = new ClassCommentAdapter();
        classComments.setComments(list(json, new TypeToken<List<ClassCommentBean>>() {
        }));
        rv = bind(classComments);
        header = new View(activity);
        classComments.setHeaderView(header);
        assertSame(header, row(rv, 0));
        assertEquals("同问", text(row(rv, 1), R.id.dianjin_comment));
    }

    @Test
    public void repealRowsCancelModeAndQueryMode() {
        // One buy (direction 1) and one sell (direction 2). The price 10.004 is shown rounded to
        // "10.00".
        String json = "[{id:1,direction:1,tradeday:'2025-06-03 09:45:12',secuname:'平安银行',stockcode:'000001',price:10.004,num:1000},"
                + "{id:2,direction:2,tradeday:'2025-06-03 10:00:00',secuname:'浦发银行',stockcode:'600000',price:7.9,num:500}]";
        // true selects cancel mode, where each row has a cancel button.
        RepealAdapter cancel = new RepealAdapter(true);
        cancel.setListener(listener(RepealAdapter.OnRepealClickListener.class));
        cancel.setRepealList(list(json, new TypeToken<List<Repeal.ResultBean>>() {
        }));
        RecyclerView rv = bind(cancel);
        View buy = row(rv, 0);
        assertEquals(View.VISIBLE, visibility(buy, R.id.repeal_item_buy));
        assertEquals(View.INVISIBLE, visibility(buy, R.id.repeal_item_sell));
        assertEquals("2025-06-03 09:45:12", text(buy, R.id.repeal_item_time));
        assertEquals("平安银行/000001", dtv(buy, R.id.repeal_item_namecode));
        assertEquals("10.00", dtv(buy, R.id.repeal_item_price).split("/")[1]);
        assertEquals("1000", dtv(buy, R.id.repeal_item_amount).split("/")[1]);
        // The top divider shows only above the first row.
        assertEquals(View.VISIBLE, visibility(buy, R.id.item_repeal_div_top));
        View sell = row(rv, 1);
        assertEquals(View.VISIBLE, visibility(sell, R.id.repeal_item_sell));
        assertEquals(View.INVISIBLE, visibility(sell, R.id.repeal_item_buy));
        assertEquals(View.GONE, visibility(sell, R.id.item_repeal_div_top));
        assertEquals(View.VISIBLE, visibility(sell, R.id.repeal_item_repeal));
        sell.findViewById(R.id.repeal_item_repeal).performClick();
        // Cancelling the second row reports position 1.
        assertEquals(Arrays.asList("onItemClick(1,)"), calls);

        // false selects query mode. The same JSON is read as trade records, the cancel button is
        // INVISIBLE, and tapping it adds no call, so calls keeps its size of 1.
        RepealAdapter query = new RepealAdapter(false);
        query.setListener(listener(RepealAdapter.OnRepealClickListener.class));
        query.setSearchTradeList(list(json, new TypeToken<List<SearchTrade.ResultBean>>() {
        }));
        rv = bind(query);
        View deal = row(rv, 0);
        assertEquals("平安银行/000001", dtv(deal, R.id.repeal_item_namecode));
        assertEquals(View.INVISIBLE, visibility(deal, R.id.repeal_item_repeal));
        deal.findViewById(R.id.repeal_item_repeal).performClick();
        assertEquals(1, calls.size());
    }

    @Test
    public void stockAddedRowsInBothModesWithRedAndGreen() throws Exception {
        // mode 0: stocks picked in the stock search, as the quote server answers the search
        List<Spirit.ListBean> picked = new ArrayList<>();
        for (String key : new String[]{"600000", "000001"}) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "getNewSecurityKeyBord");
            params.put("type", "2");
            params.put("count", "20");
            params.put("key", key);
            // The signature covers only the four named keys and is computed before "source" is
            // added, so source is left out of it.
            params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "type", "count", "key"}, "STOCK_SIGN_SECRET"));
            params.put("source", "tg_android");
            // The first hit of each search becomes one picked stock, in key order.
            picked.add(QuoteApiClient.getInstance().getApi().fetchSpirit(params).execute().body().getList().get(0));
        }
        StockAddedAdapter added = new StockAddedAdapter(0);
        added.setListener(listener(StockAddedAdapter.OnStockAddedActionListener.class));
        added.setStockList(picked);
        RecyclerView rv = bind(added);
        View up = row(rv, 0);
        assertEquals("浦发银行", text(up, R.id.imageview_stockadded_stockname));
        assertEquals("600000", text(up, R.id.imageview_stockadded_stockcode));
        assertEquals("7.92", text(up, R.id.imageview_stockadded_close));
        // The change is (7.92 - 7.80) / 7.80 = 0.0154, shown as "1.54%" in red. For 10.50 to 10.36
        // it is -0.14 / 10.50 = -0.0133, shown as "-1.33%" in green, and the close price turns
        // green too.
        assertEquals("1.54%", text(up, R.id.imageview_stockadded_updownper)); // 7.80 -> 7.92
        assertEquals(res(R.color.redC10202), colour(up, R.id.imageview_stockadded_updownper));
        // Mode 0 shows the delete icon and hides the delete text. Mode 1 below does the reverse.
        assertEquals(View.VISIBLE, visibility(up, R.id.imageview_stockadded_delete));
        assertEquals(View.GONE, visibility(up, R.id.textview_stockadded_delete));
        View down = row(rv, 1);
        assertEquals("-1.33%", text(down, R.id.imageview_stockadded_updownper)); // 10.50 -> 10.36
        assertEquals(res(R.color.green069352), colour(down, R.id.imageview_stockadded_updownper));
        assertEquals(res(R.color.green069352), colour(down, R.id.imageview_stockadded_close));
        // the delete icon removes the row; the row below then reports its new position
        Screens.click(up.findViewById(R.id.imageview_stockadded_delete));
        assertEquals(1, added.getItemCount());
        assertEquals("平安银行", text(row(rv, 0), R.id.imageview_stockadded_stockname));
        Screens.click(row(rv, 0).findViewById(R.id.imageview_stockadded_delete));
        assertEquals(0, added.getItemCount());
        assertEquals(Arrays.asList("onItemClick(0,)", "onItemClick(0,)"), calls);

        // mode 1: the stocks of a published viewpoint, with the price at publishing time
        calls.clear();
        StockAddedAdapter detail = new StockAddedAdapter(1);
        detail.setListener(listener(StockAddedAdapter.OnStockAddedActionListener.class));
        detail.setDetailStockList(list("[{secuname:'万科A',stockcode:'000002',price:9.5,close:9.8,upDownPer:0}]",
                new TypeToken<List<DianjinInfoBean.ResultBean.StocksBean>>() {
                }));
        rv = bind(detail);
        View flat = row(rv, 0);
        // Mode 1 titles each row with the price at publishing time. upDownPer 0 is shown as
        // "0.00%" in the neutral dark colour.
        assertEquals("发布时价格 9.5", text(flat, R.id.textview_stockadded_title));
        assertEquals("0.00%", text(flat, R.id.imageview_stockadded_updownper));
        assertEquals(res(R.color.black333333), colour(flat, R.id.imageview_stockadded_updownper));
        assertEquals(View.GONE, visibility(flat, R.id.imageview_stockadded_delete));
        Screens.click(flat.findViewById(R.id.textview_stockadded_delete));
        // In mode 1 the delete text reports the click but the row stays, so the count remains 1.
        assertEquals(1, detail.getItemCount());
        assertEquals(Arrays.asList("onItemClick(0,)"), calls);
    }

    @Test
    public void storageRowsColourTheProfit() {
        StorageAdapter adapter = new StorageAdapter();
        adapter.setListener(listener(StorageAdapter.OnStorageClickListener.class));
        List<Storage.ResultBean> positions = list("["
                + "{secuname:'浦发银行',newmarketval:158400,floatincome:8400,floatincomer:0.056,positionavgprice:7.5,newprice:7.92,num:20000,validnum:20000},"
                + "{secuname:'平安银行',newmarketval:10360,floatincome:-140,floatincomer:-0.0133,positionavgprice:10.5,newprice:10.36,num:1000,validnum:0}]",
                new TypeToken<List<Storage.ResultBean>>() {
                });
        adapter.setStorageList(positions);
        RecyclerView rv = bind(adapter);
        View gain = row(rv, 0);
        // Market value is shown with two decimals. Counts (num/validnum) are shown as whole
        // numbers.
        assertEquals("浦发银行/158400.00", dtv(gain, R.id.storage_1));
        // floatincomer 0.056 is shown as "5.60%", and a gain is red. The loss row's -0.0133 is
        // shown as "-1.33%" in green.
        assertEquals("8400.00/5.60%", dtv(gain, R.id.storage_2));
        assertEquals("7.50/7.92", dtv(gain, R.id.storage_3));
        assertEquals("20000/20000", dtv(gain, R.id.storage_4));
        assertEquals(res(R.color.redC10202), ((TextView) ((ViewGroup) gain.findViewById(R.id.storage_2)).getChildAt(1)).getCurrentTextColor());
        View loss = row(rv, 1);
        assertEquals("-140.00/-1.33%", dtv(loss, R.id.storage_2));
        assertEquals(res(R.color.green069352), ((TextView) ((ViewGroup) loss.findViewById(R.id.storage_2)).getChildAt(1)).getCurrentTextColor());
        assertEquals("1000/0", dtv(loss, R.id.storage_4));
        loss.performClick();
        assertEquals(Arrays.asList("onItemClick(1,)"), calls);
    }

    @Test
    public void dealRowsListEachTradeOfTheDay() {
        List<WisdomDetailDeal.ResultBean> day = list("["
                + "{tradeday:'2025-03-03 10:15:00',direction:1,stockname:'浦发银行',stockcode:'600000',num:20000,amount:150000,price:7.5,origposition:0,position:0.15,reason:'基本面改善'},"
                + "{tradeday:'2025-03-03 14:00:00',direction:2,stockname:'平安银行',stockcode:'000001',num:1000,amount:10360,price:10.36,origposition:0.05,position:0,reason:''}]",
                new TypeToken<List<WisdomDetailDeal.ResultBean>>() {
                });
        WisdomDetailDealAdapter adapter = new WisdomDetailDealAdapter(activity);
        // One SortedDeal is one day group, which becomes a single row holding a sub-view per
        // trade.
        adapter.setDeals(Arrays.asList(new SortedDeal("2025-03-03", day)));
        RecyclerView rv = bind(adapter);
        View group = row(rv, 0);
        assertEquals("2025-03-03", text(group, R.id.wisdomdetail_deal_time));
        LinearLayout deals = (LinearLayout) group.findViewById(R.id.wisdomdetail_deal_ll);
        assertEquals(2, deals.getChildCount());
        View buy = deals.getChildAt(0);
        assertEquals("买入", text(buy, R.id.deal_sub_state));
        // direction 1 is "买入" in red and direction 2 is "卖出" in green.
        assertEquals(res(R.color.redC10202), colour(buy, R.id.deal_sub_state));
        assertEquals("浦发银行    600000", text(buy, R.id.deal_sub_name));
        assertEquals("成交数：20000", text(buy, R.id.deal_sub_num));
        assertEquals("成交额：150000.00", text(buy, R.id.deal_sub_amount));
        // The position change runs from origposition to position: 0 to 0.15 is shown as
        // "0.00%-15.00%".
        assertEquals("仓位：0.00%-15.00%", text(buy, R.id.deal_sub_position));
        assertEquals("成交价：7.50", text(buy, R.id.deal_sub_price));
        assertEquals("基本面改善", text(buy, R.id.deal_sub_reason));
        // The spacer shows after every trade but the last one in its day.
        assertEquals(View.VISIBLE, visibility(buy, R.id.deal_sub_space));
        View sell = deals.getChildAt(1);
        assertEquals("卖出", text(sell, R.id.deal_sub_state));
        assertEquals(res(R.color.green069352), colour(sell, R.id.deal_sub_reasontitle));
        // An empty reason is shown as "无".
        assertEquals("无", text(sell, R.id.deal_sub_reason));
        assertEquals(View.GONE, visibility(sell, R.id.deal_sub_space));
    }

    @Test
    public void notifyRowsMarkTodayAndUnread() {
        // The first notification's date is built from today's date, so the adapter shows "今日"
        // instead of the full time.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        Notify notify = gson.fromJson("{errNo:-1,result:[{msgid:2,content:'有用户向您提问',time:'" + today + " 11:20:05',read_status:1},"
                + "{msgid:1,content:'新增一位订阅用户',time:'2025-06-01 08:30:00',read_status:2}]}", Notify.class);
        NotifyAdapter adapter = new NotifyAdapter();
        adapter.setOnItemClickListener(listener(NotifyAdapter.OnItemClickListener.class));
        adapter.setNotifyList(notify.getResult());
        RecyclerView rv = bind(adapter);
        View todays = row(rv, 0);
        assertEquals("今日", text(todays, R.id.notify_time));
        assertEquals("有用户向您提问", text(todays, R.id.notify_content));
        // read_status 1 (unread) is drawn dark and 2 (read) grey.
        assertEquals(res(R.color.black333333), colour(todays, R.id.notify_content));
        View older = row(rv, 1);
        assertEquals("2025-06-01 08:30:00", text(older, R.id.notify_time));
        assertEquals(res(R.color.greyA0A0A0), colour(older, R.id.notify_content));
        older.performClick();
        // A tap on row 1 reports position 1; this list has no header.
        assertEquals(Arrays.asList("onItemClick(1,)"), calls);
    }
}
