/*
 * First step of publishing from a template. It lists the user's classes for the template's course,
 * lets the user tick several, and passes the ticked classes and the template to step two inside a
 * WorkCondition. The list is searchable and paged: onSearch and onSearchTextChanged go back to the
 * first page and rebuild the adapter, while onLoadMore appends to it. classList is the shared
 * state, shown by the adapter and toggled by taps, and keyword carries the current search term
 * into onLoadMore. The screen also listens on EventBus and closes once step three reports a work
 * added from a template.
 */
package com.renvolio.classcourse.teacher.activity;

import android.view.View;
import android.widget.EditText;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cn.belnotix.baselib.util.IRecyclerViewUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.adapter.ChooseClassAdapter;
import com.renvolio.classcourse.teacher.bean.ClassInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.bean.TemplateInfo;
import com.renvolio.classcourse.teacher.bean.WorkCondition;
import com.renvolio.classcourse.teacher.util.CommonUtil;
import com.renvolio.classcourse.teacher.common.CommonEvent;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PublishTemplateStepOneActivity extends BaseSearchActivity implements OnLoadMoreListener {

    private IRecyclerView recyclerView;

    /**
     * Each search replaces this list with the first page of rows, and onLoadMore appends to that
     * same object, so the adapter and goNextStep always see every page loaded so far.
     */
    private List<ClassInfo> classList = new ArrayList<>();

    private ChooseClassAdapter classAdapter;

    /**
     * The last search term, reused by onLoadMore. It is null after the initial load.
     */
    private String keyword;

    private TemplateInfo templateInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_course;
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnLoadMoreListener(this);
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNextStep();
            }
        });
    }

    /**
     * Collects the ticked classes in list order. If none are ticked, it shows a toast and stays on
     * this step.
     */
    private void goNextStep(){
        List<ClassInfo> checkClassList = new ArrayList<>();
        for(ClassInfo classInfo : classList){
            if(classInfo.isCheck()){
                checkClassList.add(classInfo);
            }
        }
        if(checkClassList.size() == 0){
            ToastUtil.showShortToast("请选择发布班级！");
        }else{
            WorkCondition workCondition = new WorkCondition(templateInfo);
            workCondition.setClassInfoList(checkClassList);
            launchWithSerializableNow(workCondition,PublishTemplateStepTwoActivity.class);
        }
    }

    @Override
    protected void afterLayout() {
        setTitleText("请选择要发布到的班级");
        // A missing template closes the screen before the back button, search input and EventBus
        // registration are set up.
        templateInfo = getSerializableExtra(TemplateInfo.class);
        if(templateInfo == null){
            finish();
            return;
        }
        initBackButton();
        setRightTextRes(R.string.txt_next_step);
        bindSearchInput((EditText)findViewById(R.id.edtSearch));
        CommonUtil.setupRecyclerView(this,recyclerView);
        EventBus.getDefault().register(this);

        onLoadStateChanged(false);
    }

    @Override
    protected void onLoadStateChanged(boolean isRefresh) {
        // isRefresh is ignored; every reload runs a search with a null keyword, which clears any
        // earlier search term.
        onSearch(null);
    }

    /**
     * Parses the page through a TypeToken so Gson keeps the ClassInfo element type. It then
     * replaces classList, builds a new adapter over it and passes the total page count to
     * finishLoading.
     */
    private void bindClassList(String result){
        PageInfo<ClassInfo> pageInfo = new Gson().fromJson(result,new TypeToken<PageInfo<ClassInfo>>(){}.getType());
        classList = pageInfo.getRows();
        classAdapter = new ChooseClassAdapter(getSelf(),false,classList);
        CommonUtil.setupRecyclerView(this,recyclerView);
        recyclerView.setIAdapter(classAdapter);
        IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
        classAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Adapter positions count the two header rows, so a tap at position 3 toggles
            // classList index 1. The whole list is then redrawn.
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 列表前有两个头部项
                classList.get(position - 2).setCheck(!classList.get(position - 2).isCheck());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSearch(String keywords) {
        showLoading();
        // The page is reset before the request, so getCurrentPage returns the first page. The
        // keyword is saved so later load-more calls query the same term.
        recyclerView.resetPage();
        this.keyword = keywords;
        sendRequest(getRequest().getClassList(keyword,getUserInfo().getKeyId(), templateInfo.getCourseId(), recyclerView.getCurrentPage()), new ResponseListener(){
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                bindClassList(response);
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                showNetError(true);
            }
        });
    }

    /**
     * Sends the same request as onSearch but without the loading overlay, and likewise replaces
     * the list with the first page.
     */
    @Override
    public void onSearchTextChanged(String keywords) {
        recyclerView.resetPage();
        this.keyword = keywords;
        sendRequest(getRequest().getClassList(keyword,getUserInfo().getKeyId(), templateInfo.getCourseId(), recyclerView.getCurrentPage()), new ResponseListener(){
            @Override
            public void onResponseSuccess(String response) {
                showContent(true);
                bindClassList(response);
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                showNetError(true);
            }
        });
    }

    /**
     * Appends the next page of the same class query as onSearch.
     */
    @Override
    public void onLoadMore() {
        // The page number is whatever the IRecyclerView currently holds; the search paths are what
        // reset it.
        sendRequest(getRequest().getClassList(keyword,getUserInfo().getKeyId(), templateInfo.getCourseId(), recyclerView.getCurrentPage()), new ResponseListener(){
            @Override
            public void onResponseSuccess(String response) {
                PageInfo<ClassInfo> pageInfo = new Gson().fromJson(response,new TypeToken<PageInfo<ClassInfo>>(){}.getType());
                // Appended rows keep their own check flags, and ticks on earlier pages survive
                // because classList is extended rather than replaced.
                classList.addAll(pageInfo.getRows());
                classAdapter.notifyDataSetChanged();
                IRecyclerViewUtil.finishLoading(recyclerView, pageInfo.getPages());
            }

            @Override
            public void onResponseError(int errorCode, String errorMsg) {
                // On failure only the refresh indicator stops; rows already loaded stay.
                recyclerView.setRefreshing(false);
            }
        });
    }

    @Subscribe
    public void onCommonEvent(CommonEvent event){
        // Step three posts this event after a successful upload, so this screen closes and the
        // flow does not return to class selection.
        switch (event.getEvent()){
            // 作业发布成功
            case CommonEvent.EVENT_ADD_WORK_BY_TEMPLATE:
                finish();
                break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
