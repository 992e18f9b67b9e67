/*
 * Collects a profile (picture, nickname, age, birthday) after first login and sends it through
 * PerfectDataPresenter. Picking a picture opens the system content chooser; the chosen file is
 * read fully, Base64-encoded and handed to upload, and the url returned in uploadPictureSuccess is
 * stored in pictureUrl for the later submit. The presenter reports back through the
 * PerfectDataIView callbacks, and a successful save opens MainActivity and closes this screen.
 * submit and upload are hooks a subclass overrides to use another presenter.
 */
package com.zenvavan.tellstory.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvavan.tellstory.R;
import com.zenvavan.tellstory.iview.PerfectDataIView;
import com.zenvavan.tellstory.presenter.PerfectDataPresenter;
import com.zenvavan.tellstory.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首次登录后完善个人资料：头像、昵称、年龄、生日，提交成功后进入首页
 */
public class PerfectDataActivity extends BaseActivity implements PerfectDataIView {

    /**
     * Request code that lets onActivityResult tell the picture pick apart from other results.
     */
    private static final int PICK_PICTURE = 1;

    protected Context context;
    private PerfectDataPresenter perfectDataPresenter;
    /**
     * The url the server returned for the uploaded picture; sent as headimg.
     */
    protected String pictureUrl;

    @ViewInject(R.id.picture_riv)
    protected ImageView pictureRiv;

    @ViewInject(R.id.nickname_et)
    protected EditText nicknameEt;

    @ViewInject(R.id.age_et)
    protected EditText ageEt;

    @ViewInject(R.id.birthday_tv)
    protected TextView birthdayTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_data);
        x.view().inject(this);
        // init runs after injection, so overrides can already use the injected views.
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 初始化
    public void init() {
        context = this;
        perfectDataPresenter = new PerfectDataPresenter(context, this);
    }

    @Event({R.id.back_iv, R.id.picture_riv, R.id.birthday_tv, R.id.confirm_tv})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            // 选择头像
            case R.id.picture_riv:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PICTURE);
                break;
            // 选择生日
            case R.id.birthday_tv:
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months run from 0, so month + 1 is shown: year Y, month 2,
                        // day 7 gives Y-03-07.
                        birthdayTv.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            // 提交
            case R.id.confirm_tv:
                String nickname = nicknameEt.getText().toString();
                String age = ageEt.getText().toString();
                String birthday = birthdayTv.getText().toString();
                // pictureUrl is null unless an upload has succeeded or a subclass has set it.
                submit(pictureUrl, nickname, age, birthday);
                break;
        }
    }

    /** Sends the profile; MyPerfectDataActivity sends it through its own presenter. */
    protected void submit(String picture, String nickname, String age, String birthday) {
        perfectDataPresenter.perfectData(picture, nickname, age, birthday);
    }

    /** Uploads the picture's data; MyPerfectDataActivity uploads it through its own presenter. */
    protected void upload(String thumb) {
        perfectDataPresenter.uploadPicture(thumb);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK or null data, and nothing is
        // uploaded.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            // The picture's bytes go up as a Base64 string in the "thumb" field.
            try {
                // openInputStream can throw FileNotFoundException, which is an IOException, so an
                // unreadable uri also ends in the failure toast.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Reads in 4 KB chunks until read returns -1, so the whole picture is held in
                // memory before encoding.
                byte[] buffer = new byte[4096];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                // NO_WRAP keeps the Base64 output on one line with no line breaks.
                upload(Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP));
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.toast(context, getString(R.string.common_upload_picture_failure));
            }
        }
    }

    @Override
    public void showProgressDialog() {
        baseShowProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        baseDismissProgressDialog();
    }

    @Override
    public void perfectDataSuccess(String message) {
        ToastUtils.toast(context, message);
        // A new profile goes on to the main page; MyPerfectDataActivity overrides this to just
        // close.
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    @Override
    public void perfectDataFailure(String message) {
        ToastUtils.toast(context, message);
    }

    @Override
    public void uploadPictureSuccess(String message, String url) {
        ToastUtils.toast(context, message);
        // Stored so the next submit sends this url as the picture.
        pictureUrl = url;
        Glide.with(context.getApplicationContext()).load(url).asBitmap()
                .centerCrop().placeholder(R.mipmap.user).error(R.mipmap.user).into(pictureRiv);
    }

    @Override
    public void uploadPictureFailure(String message) {
        ToastUtils.toast(context, message);
    }
}
