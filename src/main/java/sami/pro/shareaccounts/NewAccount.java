/*
 * Collects an account to share (handle, app, country, gender and tags), checks it, and publishes
 * it to the server either free or as a paid super account. The free path shows the preloaded
 * interstitial ad and publishes once the ad closes, or publishes at once when no ad is loaded. The
 * paid path first asks the server whether the account may be added, then connects PurchaseHelper.
 * Its callbacks either reuse owned purchases or load SKUs into the plan dialog, and then publish
 * with the bought hours. Listeners store selections in fields that validateInput and
 * publishAccount read, and the loading dialog stays up from each share click until a callback ends
 * the flow.
 */
package sami.pro.shareaccounts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.switchmaterial.SwitchMaterial;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONException;
import org.json.JSONObject;

import sami.pro.shareaccounts.billing.ProductInfo;
import sami.pro.shareaccounts.billing.PurchaseHelper;
import sami.pro.shareaccounts.billing.Sku;
import sami.pro.shareaccounts.pager.AppCardAdapter;
import sami.pro.shareaccounts.pager.CardPagerAdapter;
import sami.pro.shareaccounts.pager.CardScaleListener;

/**
 * Implements PurchaseHelper.PurchaseListener so the billing helper created in onCreate reports
 * back through onSkuDetailsLoaded, onError, onPurchasesFound and onPurchasesLoaded.
 */
public class NewAccount extends AppCompatActivity implements PurchaseHelper.PurchaseListener {
    static String logTag = "NewAccount";

    EditText nameInput, accountInput;
    CircleImageView maleAvatar, femaleAvatar; // عرض وإختيار نوع الشخصية والجنس
    Spinner countrySpinner, appSpinner; // عرض الدولة و التطبيق
    Button normalShareButton, superShareButton; // ادوات نشر الحساب في حالة الحساب العادي او الحساب المميز
    private AlertDialog loadingDialog;// عرض رسالة نشر الحساب

    InterstitialAd interstitialAd;

    SwitchMaterial accountTypeSwitch;
    TagGroup tagGroup;
    /**
     * Empty strings mean nothing has been chosen yet, and validateInput rejects them except for
     * app positions 11 and 15. gender holds the Arabic word set by selectMale or selectFemale and
     * is sent to the server as it is.
     */
    String gender = "", country = "";
    /**
     * Raw position in appSpinner, where position 0 is the prompt. The resource arrays are read
     * with appIndex - 1, so position 3 reads entry 2 of app_namess_en and app_id.
     */
    int appIndex = 0;
    /**
     * Kept in click order with no duplicates, because onTagSelectionChanged only adds a tag that
     * is absent. publishAccount joins it into comment_user.
     */
    List<String> selectedTags = new ArrayList<>();

    //billing
    private AlertDialog purchaseDialog;
    PurchaseHelper billingManager;
    ViewPager viewPager;
    CardScaleListener agreementPagerLinker, privacyPagerLinker;
    CardPagerAdapter pageTransformer;
    AppCardAdapter plansAdapter;//Cards adapter

    /**
     * Set once an earlier purchase is found, so cancelling the plan dialog after that no longer
     * hides the loading dialog.
     */
    boolean purchaseFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);

        countrySpinner = findViewById(R.id.cuntrey_spinner);
        appSpinner = findViewById(R.id.app_spinner);
        normalShareButton = findViewById(R.id.normalShareBtn);
        superShareButton = findViewById(R.id.superSharebtn);
        nameInput = findViewById(R.id.addname);
        accountInput = findViewById(R.id.addaccount);
        maleAvatar = findViewById(R.id.gender_male);
        femaleAvatar = findViewById(R.id.gender_female);

        // عند تبديل زر الحساب المميز او الحساب العادي
        // يتم تبديل ظهور أزرار النشر وأيقونة الحساب المميز
        accountTypeSwitch = findViewById(R.id.account_type_switch);
        ImageView vipIcon = findViewById(R.id.vip_icon);
        // vipIcon is a local view, so the lambda captures it and passes it on instead of keeping
        // it in a field.
        accountTypeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVipSwitchChanged(vipIcon, buttonView, isChecked));

        tagGroup = findViewById(R.id.tag_group);
        tagGroup.setTags("صداقة", "تعارف", "تبادل نشر", "زيادة متابعين", "حب", "رومنسية", "انثى", "ذكر", "احتاج صديقة", "احتاج صديق", "احتاج", "من يريد", "اضيفوني", "تابعوني", "ارغب في", "سناب شات", "انستقرام");
        // The second argument is true when the tag is not yet in selectedTags, which makes each
        // click on a tag a toggle.
        tagGroup.setOnTagClickListener(tag -> onTagSelectionChanged(tag, !selectedTags.contains(tag)));

        // مخصصات النافذة
        // والعنوان الرئيسي
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleText = toolbar.findViewById(R.id.title_toolbar);
        titleText.setText("إضافة حساب جديد");
        setSupportActionBar(toolbar);
        // سهم للرجوع
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
        }
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));

        // نافذة نشر الحساب
        loadingDialog = new SpotsDialog(this, "جاري نشر حسابك ...");
        // Not cancelable, so the user cannot close it while a request runs. Each success, failure
        // and cancel path calls dismissLoadingDialog instead.
        loadingDialog.setCancelable(false);

        // The helper gets this activity as its listener and plansAdapter gets the same helper.
        // connect is called only after the server check in handleAccountCheckResponse succeeds.
        billingManager = new PurchaseHelper(this, this);
        plansAdapter = new AppCardAdapter(billingManager);
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // طلب إعلانات غير مخصصة حسب موافقة المستخدم
        boolean isRequestNonPersonalizedAdsOnly = consentInformation.isRequestLocationInEeaOrUnknown() && consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED;
        // The ad is loaded once per activity. After it is shown the field is cleared, so later
        // free shares publish directly.
        loadInterstitialAd(isRequestNonPersonalizedAdsOnly);


        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getApplicationContext(), R.array.cuntrey_array, R.layout.spinner_item);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this.getApplicationContext(), R.array.app_arry, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        adapter2.setDropDownViewResource(R.layout.spinner_item);
        countrySpinner.setAdapter(adapter);
        appSpinner.setAdapter(adapter2);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is the spinner prompt, so it maps back to an empty country, which
                // validateInput rejects.
                if (arg2 == 0) {
                    country = "";
                } else {
                    country = arg0.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Appspinner
        // عند إختيار تطبيق من قائمة التطبيقات

        appSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                appIndex = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // النقر على صورة الذكر
        maleAvatar.setOnClickListener(view -> selectMale(view));

        // النقر على صورة الأنثى
        femaleAvatar.setOnClickListener(view -> selectFemale(view));

        // عند النقر على زر نشر الحساب فائق السرعة
        superShareButton.setOnClickListener(view -> onSuperShareClick(view));

        // عند النقر على زر نشر الحساب
        normalShareButton.setOnClickListener(view -> onNormalShareClick(view));
        // The agreement shows only until the preference is saved. Both accepting and cancelling
        // save it, so normally it appears once.
        if (!isAgreementShown()) {
            showAgreementDialog();
        }

        // إنشاء نافذة شراء الحساب المميز
        createPurchaseDialog();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingManager.isConnected()) {
            billingManager.disconnect();
        }
    }

    // عند نشر الحساب العادي
    // يتم عرض الإعلان البيني ثم نشر الحساب
    // وفي حالة عدم تحميل الإعلان يتم نشر الحساب مباشرة

    private void onNormalShareClick(View view) {
        // Copies the account handle into the name field before validation runs.
        nameInput.setText(accountInput.getText().toString());
        if (validateInput()) {
            showLoadingDialog();
            // With a loaded ad, publishing waits for the ad's dismiss or show-failure callback set
            // in loadInterstitialAd. accountType 0 with 0 hours marks a free account.
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                publishAccount(0, 0); // publish free account
            }
        } else {
            // validateInput has already shown its error toast. The isShowing check makes this call
            // a no-op when no loading dialog is up.
            dismissLoadingDialog();
        }
    }

    // في حالة كان الحساب مميز
    // سيتم الدخول الى وضع الدفع

    private void onSuperShareClick(View view) {
        if (validateInput()) {
            showLoadingDialog();
            // The loading dialog stays up through the server check and billing.
            // handleAccountCheckResponse or onAccountCheckError decides what happens next.
            checkAccountExists();
        }
    }

    // عند تحديد جنس الذكر
    // يتحول لون الإطار الخاص بهذة الأيقونة الى لون اصفر

    private void selectMale(View view) {
        gender = "ذكر";
        // The chosen avatar gets the highlight color and border width 5, while the other is reset
        // to its own color and width 2, so only one looks selected.
        maleAvatar.setBorderColor(Color.parseColor("#FFC400"));
        maleAvatar.setBorderWidth(5);

        femaleAvatar.setBorderColor(Color.parseColor("#e9bcd7"));
        femaleAvatar.setBorderWidth(2);
    }

    // عند تحديد جنس الأنثى
    // ونفس مبدىء عمل عرض جنس الذكر

    private void selectFemale(View view) {
        gender = "انثى";
        // Mirrors selectMale with the roles of the two avatars swapped.
        femaleAvatar.setBorderColor(Color.parseColor("#FFC400"));
        femaleAvatar.setBorderWidth(5);

        maleAvatar.setBorderColor(Color.parseColor("#88d4e8"));
        maleAvatar.setBorderWidth(2);

    }

    private void onNavigationClick(View view) {
        finish();
    }

    // عند النقر على أحد الوصوم أو إزلتها
    private void onTagSelectionChanged(String tag, boolean isChecked) {
        // isChecked comes from the click listener and is true only when the tag was absent, so add
        // and remove never duplicate or miss an entry.
        if (isChecked) {
            selectedTags.add(tag);
        } else {
            selectedTags.remove(tag);
        }
    }

    // عند تبديل زر الحساب العادي
    // يتم جعل زر النشر فائق السرعة مرئي
    // وزر النشر العادي مخفي
    private void onVipSwitchChanged(ImageView vipIcon, CompoundButton buttonView, boolean isChecked) {
        // Only the share button that matches the switch is visible, which keeps the free and paid
        // flows from being started from the same state.
        if (isChecked) {
            normalShareButton.setVisibility(View.GONE);
            superShareButton.setVisibility(View.VISIBLE);
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            normalShareButton.setVisibility(View.VISIBLE);
            superShareButton.setVisibility(View.GONE);
            vipIcon.setVisibility(View.INVISIBLE);
        }
    }

    // عند النقر على رابط الخصوصية في نافذة الدفع
    private void openPrivacyPolicy(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/privacy/privacy-policy.html"));
        startActivity(browserIntent);
    }

    // عند النقر على رابط إتفاقية العضوية في نافذة الدفع
    private void onAgreementLinkClick(View view) {
        showAgreementDialog();
    }

    // عند إلغاء نافذة الدفع
    private void onPurchaseDialogCancel(DialogInterface dialog) {
        // After onPurchasesFound the purchase is being published, so the loading dialog is left
        // for publishAccount's callbacks to close.
        if (!purchaseFinished) {
            dismissLoadingDialog();
        }
    }

    private float getTwoDpPixels(Context context) {
        // Converts 2 dp to pixels with the display density. For example, density 3.0 gives 6.0 px,
        // which is passed to CardPagerAdapter.
        return 2 * context.getResources().getDisplayMetrics().density;
    }

    private void createPurchaseDialog() {
        // The dialog and pager are built once. A second call returns early because viewPager is
        // already set.
        if (viewPager != null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.activity_purchase, null);
        viewPager = view.findViewById(R.id.viewPager);

        // إتفاقية العضوية
        TextView privacyTextView = view.findViewById(R.id.privacy_tv);
        TextView agreementTextView = view.findViewById(R.id.agreement_tv);
        privacyTextView.setOnClickListener(v -> openPrivacyPolicy(v));
        agreementTextView.setOnClickListener(v -> onAgreementLinkClick(v));


        pageTransformer = new CardPagerAdapter(getSupportFragmentManager(), getTwoDpPixels(this));
        privacyPagerLinker = new CardScaleListener(viewPager, plansAdapter);
        // Both listeners wrap the same viewPager. Only privacyPagerLinker is installed as the page
        // transformer below.
        agreementPagerLinker = new CardScaleListener(viewPager, pageTransformer);
        viewPager.setAdapter(plansAdapter);
        // Starts on the second plan, and showPurchaseDialog resets to it each time the dialog
        // opens.
        viewPager.setCurrentItem(1);
        viewPager.setPageTransformer(false, privacyPagerLinker);
        // Keeps up to three pages on each side of the current one alive, so the neighbouring cards
        // stay created while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        builder.setView(view);
        purchaseDialog = builder.create();
        Window window = purchaseDialog.getWindow();
        // The transparent color drawable is replaced on the next line by the dialog_bg resource,
        // which becomes the final window background.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setBackgroundDrawableResource(R.drawable.dialog_bg);
        // Cancelling the plan dialog, by back press or an outside tap, goes through
        // onPurchaseDialogCancel to close the loading dialog.
        purchaseDialog.setOnCancelListener(dialog -> onPurchaseDialogCancel(dialog));
    }

    // عرض نافذة نشر الحساب
    private void showLoadingDialog() {
        // Checking isShowing makes repeated calls harmless, since several flows show or dismiss
        // the same dialog.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    // عرض نافذة الدفع

    private void showPurchaseDialog(List<ProductInfo> productList, List<SkuDetails> skuList) {
        // Also checks isFinishing so the dialog is not shown over an activity that is closing.
        if (purchaseDialog != null && !purchaseDialog.isShowing() && !isFinishing()) {
            // The adapter gets the current product and SKU lists each time, just before the dialog
            // appears.
            plansAdapter.setItems(productList, skuList);
            viewPager.setCurrentItem(1);
            purchaseDialog.show();
        }
    }

    // إخفاء نافذة نشر الحساب
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // إخفاء نافذة الدفع
    private void dismissPurchaseDialog() {
        if (purchaseDialog != null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
        }
    }

    private String getAppName(int appIndex) {
        String[] appNames = getResources().getStringArray(R.array.app_namess_en);
        // Callers pass appIndex - 1, so spinner position 1 reads entry 0. An index outside the
        // array throws ArrayIndexOutOfBoundsException.
        return appNames[appIndex];
    }

    private int getAppId(int appIndex) {
        int[] appIds = getResources().getIntArray(R.array.app_id);
        // Uses the same zero-based index as getAppName, so app_id and app_name are read from
        // matching positions.
        return appIds[appIndex];
    }

    // Verifying Account data before
    // publishing it to server
    private boolean validateInput() {
        // Checks run in order and the first failure sets the toast message: empty handle, Arabic
        // letters, app-specific link rules, then country, gender, app, spaces and tags.
        String errorMessage;
        if (accountInput.getText().toString().equals("")) {
            errorMessage = "يرجى تعبئة جميع الخانات!!!";
        } else if (!containsArabic(accountInput.getText().toString())) {
            // For positions 11 and 15 the handle only has to contain the text http. When it does,
            // the method returns true without checking country, gender, spaces or tags. Example:
            // position 11 with the handle name123 shows the page-link message and returns false.
            if (appIndex == 11 || appIndex == 15) {
                if (!accountInput.getText().toString().contains("http") && !accountInput.getText().toString().contains("https")) {
                    if (appIndex == 11) {
                        errorMessage = "تأكد من إدخال رابط صفحة فيس بوك صحيح";
                    } else if (appIndex == 15) {
                        errorMessage = "تأكد من إدخال رابط قناة يوتيوب صحيح";
                    } else {
                        return false;
                    }
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            } else if (country.equals("")) {
                errorMessage = "تأكد من إختيار دولتك";
            } else if (gender.equals("")) {
                errorMessage = "تأكد من إختيار الجنس بالنقر على الصورة";
            } else if (appIndex == 0) {
                errorMessage = "تأكد من إختيار التطبيق";
            } else if (accountInput.getText().toString().contains(" ")) {
                errorMessage = "تأكد من إدخال أسم حسابك بشكل صحيح و بدون مسافات";
            } else if (selectedTags.size() == 0) {
                errorMessage = "إختر من العبارات";
            } else {
                return true;
            }
        } else {
            errorMessage = "لا يمكن لخانة الحساب ان تحتوي على حروف عربية";
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Walks the string by code point, advancing by Character.charCount so a surrogate pair is
     * stepped over whole. Returns true at the first code point from 0x0600 to 0x06E0 inclusive. An
     * empty string returns false.
     */
    private boolean containsArabic(String text) {
        int i = 0;
        while (i < text.length()) {
            int c = text.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0) {
                return true;
            }
            i += Character.charCount(c);
        }
        return false;
    }

    private Boolean isAgreementShown() {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so the agreement is shown until saveAgreementAccepted has run.
        return mPreferences.getBoolean("IsShowAgreement", false);
    }

    private void showAgreementDialog() {
        Spanned agreement = Html.fromHtml(getResources().getString(R.string.user_agreement));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(agreement);
        builder.setPositiveButton("فهمت", (dialog, which) -> onAgreementAccepted(dialog, which));

        AlertDialog dialog = builder.create();
        // Cancelling also saves the flag, the same as the positive button, so dismissing the
        // dialog counts as having seen it.
        dialog.setOnCancelListener(dialog1 -> onAgreementCancelled(dialog1));
        dialog.show();
    }

    // عند إلغاء إتفاقية العضوية

    private void onAgreementCancelled(DialogInterface dialog) {
        saveAgreementAccepted();
    }

    // عند قبول إتفاقية العضوية

    private void onAgreementAccepted(DialogInterface dialog, int which) {
        saveAgreementAccepted();
    }

    // حفظ الإتفاقية في بيانات التطبيق
    private void saveAgreementAccepted() {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("IsShowAgreement", true);
        // apply writes asynchronously, but later reads through the same SharedPreferences already
        // see the new value.
        editor.apply();
    }

    // التحقق من الحساب في الخادم
    private void checkAccountExists() {
        // Volley calls getParams when it builds the request body, so the handle and app sent are
        // the ones current at that moment.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://www.publisher.example/shareapp/v4/check_account.php", response -> handleAccountCheckResponse(response), error -> onAccountCheckError(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("check_account", "");
                params.put("account_user", accountInput.getText().toString());
                // Uses appIndex - 1, the same zero-based index that publishAccount later sends.
                params.put("app_name", getAppName(appIndex - 1));
                return params;
            }
        };
        int socketTimeout = 120000;// 120 seconds
        // Sets a 120000 ms timeout, 2 retries and a backoff multiplier of 1.0, so each of up to
        // three attempts waits 120 seconds.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0F);
        stringRequest.setRetryPolicy(policy);
        Application.getInstance().addToRequestQueue(stringRequest);
    }

    //تحليل رد السيرفر
    // في حالة نجاح التحليل يتم الإنتقال الى شراء الحساب

    private void handleAccountCheckResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            // Status 1 means the account may be added, so billing starts. Any other status shows
            // the server's message and ends the flow.
            if (status == 1) {
                billingManager.connect();
            } else {
                dismissLoadingDialog();
                Toast.makeText(NewAccount.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is wrapped in a VolleyError so it takes the network-failure path,
            // which closes both dialogs.
            onAccountCheckError(new VolleyError(e));
        }
    }

    // في حالة حدوث مشكلة عند إرسال الريكوست

    private void onAccountCheckError(VolleyError error) {
        dismissLoadingDialog();
        dismissPurchaseDialog();
        Toast.makeText(NewAccount.this, "لم يتم نشر حسابك .. تأكد من إتصالك وحاول مره أخرى", Toast.LENGTH_LONG).show();
    }

    // Verifying Account and saving it to server
    private void publishAccount(int accountType, int timeInHours) {
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the tags with commas and no spaces. For example, tags A, B and C give A,B,C, and
        // an empty list gives an empty string.
        for (int i = 0; i < selectedTags.size(); i++) {
            String tagLine;
            if (i == 0) {
                tagLine = selectedTags.get(i);
            } else {
                tagLine = "," + selectedTags.get(i);
            }
            stringBuilder.append(tagLine);
        }

        Map<String, String> params = new HashMap<>();
        params.put("add_account", "");
        params.put("user_Id", UserPrefs.getUserId(NewAccount.this));
        params.put("user_email", UserPrefs.getUserEmail(NewAccount.this));
        params.put("name_user", accountInput.getText().toString());
        params.put("account_user", accountInput.getText().toString());
        params.put("gender_user", gender);
        params.put("cuntery_user", country);
        params.put("comment_user", stringBuilder.toString());
        params.put("app_id", String.valueOf(getAppId(appIndex - 1)));
        params.put("app_name", getAppName(appIndex - 1));
        // accountType 1 with the bought hours marks a super account, while free shares send 0 and
        // 0.
        params.put("is_super_account", String.valueOf(accountType));
        params.put("super_account_time", String.valueOf(timeInHours));
        // The app version sent to the server is fixed at 12.
        params.put("app_version", String.valueOf(12));

        AccountApi.fetchAccountJson(params, new AccountApi.JsonCallback() {
            @Override
            public void onJsonLoaded(JSONObject jsonObject) {
                // Both outcomes close the loading and purchase dialogs first, so neither stays
                // over the toast or the next screen.
                dismissLoadingDialog();
                dismissPurchaseDialog();
                try {
                    int result = jsonObject.getInt("status");
                    if (result == 1) {
                        Toast.makeText(NewAccount.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(NewAccount.this, BrowserAccount.class);
                        // Passes the zero-based app index, the same one used for app_name and
                        // app_id.
                        intent.putExtra("appIndex", appIndex - 1);
                        startActivity(intent);
                        // The form is closed, so going back from the next screen does not return
                        // to it.
                        finish();
                    } else {
                        Toast.makeText(NewAccount.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // A reply without status or message takes the same path as a failed request.
                    onJsonError();
                }
            }

            @Override
            public void onJsonError() {
                dismissLoadingDialog();
                dismissPurchaseDialog();
                Toast.makeText(NewAccount.this, "لم يتم نشر حسابك .. تأكد من إتصالك وحاول مره أخرى", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*AdMob interstitial ad*/
    private void loadInterstitialAd(boolean isRequestNonPersonalizedAdsOnly) {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        if (isRequestNonPersonalizedAdsOnly) {
            Bundle extras = new Bundle();
            // The npa value of 1 in the AdMob extras bundle asks for non-personalized ads.
            extras.putString("npa", "1");
            adBuilder = adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        AdRequest adRequest = adBuilder.build();

        InterstitialAd.load(this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(logTag, loadAdError.getMessage());
                        // A null ad makes onNormalShareClick publish directly instead of waiting
                        // for an ad.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Publishing waits until the user closes the ad, and the loading
                                // dialog stays up meanwhile.
                                publishAccount(0, 0); // publish free account
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                // Falls back to publishing so a failed show never blocks the free
                                // share.
                                interstitialAd = null;
                                publishAccount(0, 0); // publish free account
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared once shown because an interstitial can be shown only
                                // once. The dismiss callback still fires later and publishes.
                                interstitialAd = null;
                            }
                        });
                    }
                }
        );
    }

    // Billing api
    // عند تحميل تفاصيل المنتجات

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> skuList) {
        List<ProductInfo> productList = new ArrayList<>();
        // Each SKU becomes a ProductInfo, which is both collected for showPurchaseDialog and added
        // to plansAdapter directly.
        for (SkuDetails sku : skuList) {
            ProductInfo product = new ProductInfo(sku.getSku(), sku.getTitle(), sku.getPrice(), sku.getDescription(), sku.getType());
            productList.add(product);
            plansAdapter.addItem(product);
        }
        // The plan dialog opens only when at least one SKU came back.
        if (productList.size() > 0) {
            showPurchaseDialog(productList, skuList);
        }
    }

    // عند ان يحدث خطأ في نظام الدفع
    // يتم الإلتجاء الى البحث عن الشراءات السابقة

    @Override
    public void onError(int responseCode) {
        // Every billing error falls back to querying owned in-app purchases, whose result arrives
        // through the purchase callbacks.
        billingManager.queryPurchases("inapp");
    }

    @Override
    public void onPurchasesFound() {
        // Marks the purchase flow as done before closing the plan dialog, so its cancel handler
        // leaves the loading dialog alone.
        purchaseFinished = true;
        dismissPurchaseDialog();
    }

    // عندما يتم تحميل الشراءات السابقة
    // للمستخدم
    // يتم أخذ ارقام الشراءات ومن ثم نشر الحساب

    @Override
    public void onPurchasesLoaded(List<Purchase> purchaseList, String signatureVerificationStatus) {
        if (purchaseList.size() > 0) {
            // Purchases are used only when the status string is exactly verified. Any other status
            // closes the loading dialog without publishing.
            if (signatureVerificationStatus.equals("verified")) {
                for (Purchase purchase : purchaseList) {
                    // Each purchase is consumed before publishing, so the same SKU can be bought
                    // again for a later super account.
                    billingManager.consume(purchase);
                    int accountTime;
                    // SKU_VIP24 gives 72 hours (24 * 3), SKU_VIP48 gives 168 and SKU_VIP72 gives
                    // 336. Any other SKU is still consumed but skipped.
                    if (purchase.getSku().equals(Sku.SKU_VIP24.getSku())) {
                        accountTime = 24 * 3;
                    } else if (purchase.getSku().equals(Sku.SKU_VIP48.getSku())) {
                        accountTime = 24 * 7;
                    } else if (purchase.getSku().equals(Sku.SKU_VIP72.getSku())) {
                        accountTime = 24 * 14;
                    } else {
                        continue;
                    }
                    // Publish Super Account
                    publishAccount(1, accountTime);
                }
            } else {
                dismissLoadingDialog();
            }
        } else {
            // No owned purchases, so SKU details are loaded to offer plans in onSkuDetailsLoaded.
            billingManager.querySkuDetails("inapp");
        }
    }
}
