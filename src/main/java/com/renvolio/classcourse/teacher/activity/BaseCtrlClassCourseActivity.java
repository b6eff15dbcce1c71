/*
 * Wires the form's views, which subclasses supply through abstract getters, and turns the entries
 * into one saveClassCourse call. initViews connects cover picking, the password switch, server
 * suggestions for the class and course inputs, and the submit button. The cover choice lives in
 * two fields shared by the picker, the photo callback and submit: a local photo path, or the
 * default-cover flag. submit checks the fields in a fixed order and stops at the first empty one.
 */
package com.renvolio.classcourse.teacher.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.belnotix.baselib.util.ImageLoader;
import com.cn.belnotix.baselib.util.StringUtil;
import com.cn.belnotix.baselib.util.ToastUtil;
import com.cn.belnotix.baselib.view.ClearEditText;
import com.cn.belnotix.baselib.view.adapter.ActionMenuItem;
import com.cn.belnotix.baselib.view.popup.ListPopup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvolio.classcourse.teacher.R;
import com.renvolio.classcourse.teacher.bean.ClassInfo;
import com.renvolio.classcourse.teacher.bean.CourseInfo;
import com.renvolio.classcourse.teacher.bean.PageInfo;
import com.renvolio.classcourse.teacher.common.request.ResponseListener;

import org.devio.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

/**
 * The class course form shared by create and edit: cover picker, public or password-protected
 * access, class and course inputs with suggestions from the server, and the checks before
 * saveClassCourse is called.
 */
public abstract class BaseCtrlClassCourseActivity extends BasePhotoActivity {

    /**
     * Set from getSubmitButton in initViews and null before then.
     */
    public Button submitButton;
    /**
     * Set when the user resets the cover to the default one.
     */
    public boolean useDefaultCover;
    /**
     * Compressed path of the photo taken or picked; null until then, and null again once the
     * default cover is chosen.
     */
    private String coverPath;
    private ImageLoader imageLoader;

    /**
     * accessType is "0" for a public class course and "1" when a password is required, and pwd is
     * passed in both cases.
     */
    public abstract void saveClassCourse(String classGrade, String schoolName, String courseName, String imagePath, String accessType, String pwd);

    public abstract TextView getTitleView();

    public abstract ImageView getCoverView();

    public abstract CheckBox getNoPasswordCheck();

    public abstract LinearLayout getPasswordLayout();

    public abstract ClearEditText getPasswordInput();

    public abstract ClearEditText getSchoolInput();

    public abstract AutoCompleteTextView getClassInput();

    public abstract AutoCompleteTextView getCourseInput();

    public abstract Button getSubmitButton();

    /**
     * Must run after the layout exists, since every getter returns a view, and before loadCover,
     * which uses the image loader created here.
     */
    public void initViews() {
        imageLoader = new ImageLoader(this);
        submitButton = getSubmitButton();
        getCoverView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCover();
            }
        });
        getNoPasswordCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getPasswordLayout().setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        // The listener only fires on changes, so the check box's starting state is applied once by
        // hand.
        getPasswordLayout().setVisibility(getNoPasswordCheck().isChecked() ? View.GONE : View.VISIBLE);
        // The course input asks for course hints and the class input for class hints.
        suggest(getCourseInput(), true);
        suggest(getClassInput(), false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void chooseCover() {
        List<ActionMenuItem> items = Arrays.asList(
                new ActionMenuItem(getString(R.string.txt_take_capture)),
                new ActionMenuItem(getString(R.string.txt_pick_from_gallery)),
                new ActionMenuItem("使用默认封面"));
        showSelectDialog(items, false, new ListPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ActionMenuItem item) {
                // Positions follow the list above: 0 camera, 1 gallery, 2 default cover. Camera
                // and gallery results arrive later in onPhotoTaken.
                if (position == 0) {
                    capturePhoto();
                } else if (position == 1) {
                    pickFromGallery();
                } else {
                    useDefaultCover = true;
                    coverPath = null;
                    getCoverView().setImageResource(R.mipmap.ic_default_class_course);
                }
            }
        });
    }

    /**
     * Leaves coverPath and useDefaultCover untouched, so a cover shown only through this still
     * sends a null imagePath on submit.
     */
    public void loadCover(String url) {
        imageLoader.loadImage(getCoverView(), url, R.mipmap.ic_default_class_course);
    }

    @Override
    public void onPhotoTaken(TResult result) {
        coverPath = result.getImage().getCompressPath();
        // A new photo cancels an earlier choice of the default cover.
        useDefaultCover = false;
        imageLoader.loadImage(getCoverView(), coverPath, R.mipmap.ic_default_class_course);
        getTitleView().setText("点击更换封面");
    }

    /**
     * Each change of the text asks the server for matching names and offers them below the input.
     */
    private void suggest(final AutoCompleteTextView input, final boolean course) {
        // Threshold 1 lets the list appear after a single typed character.
        input.setThreshold(1);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String text = s.toString().trim();
                // Blank text sends nothing, and neither does text set while the input lacks focus,
                // such as a value filled in by code.
                if (!StringUtil.isNotBlank(text) || !input.hasFocus()) {
                    return;
                }
                // Each accepted change sends its own request, so typing "abc" sends three, and
                // each answer rebuilds the list.
                Observable<String> request = course ? getRequest().searchCourseListHint(text) : getRequest().searchClassListHint(text);
                sendRequest(request, new ResponseListener(false) {
                    @Override
                    public void onResponseSuccess(String data) {
                        List<String> names = new ArrayList<>();
                        if (course) {
                            // The reply is parsed as a page of courses or of classes, and only
                            // each row's name is kept.
                            PageInfo<CourseInfo> pageInfo = new Gson().fromJson(data, new TypeToken<PageInfo<CourseInfo>>() {
                            }.getType());
                            for (CourseInfo info : pageInfo.getRows()) {
                                names.add(info.getName());
                            }
                        } else {
                            PageInfo<ClassInfo> pageInfo = new Gson().fromJson(data, new TypeToken<PageInfo<ClassInfo>>() {
                            }.getType());
                            for (ClassInfo info : pageInfo.getRows()) {
                                names.add(info.getName());
                            }
                        }
                        input.setAdapter(new ArrayAdapter<>(getSelf(), android.R.layout.simple_dropdown_item_1line, names));
                        // The drop-down opens only when there are names and the input still has
                        // focus when the answer arrives.
                        if (!names.isEmpty() && input.hasFocus()) {
                            input.showDropDown();
                        }
                    }

                    // Failed lookups are ignored, leaving any earlier suggestions in place.
                    @Override
                    public void onResponseError(int code, String msg) {
                    }
                });
            }
        });
    }

    private void submit() {
        String classGrade = getClassInput().getText().toString().trim();
        String courseName = getCourseInput().getText().toString().trim();
        String schoolName = getSchoolInput().getText().toString().trim();
        String pwd = getPasswordInput().getText().toString().trim();
        // Checked means no password, so the class course is public.
        boolean isPublic = getNoPasswordCheck().isChecked();
        if (!StringUtil.isNotBlank(classGrade)) {
            ToastUtil.showShortToast("请输入班级名称！");
        } else if (!StringUtil.isNotBlank(courseName)) {
            ToastUtil.showShortToast("请输入课程名称！");
        } else if (!StringUtil.isNotBlank(schoolName)) {
            ToastUtil.showShortToast("请输入学校名称！");
        } else if (!isPublic && !StringUtil.isNotBlank(pwd)) {
            ToastUtil.showShortToast("请输入班课密码！");
        } else {
            // imagePath is null unless a photo was chosen; a subclass tells a default cover from
            // an unchanged one through useDefaultCover.
            saveClassCourse(classGrade, schoolName, courseName, coverPath, isPublic ? "0" : "1", pwd);
        }
    }
}
