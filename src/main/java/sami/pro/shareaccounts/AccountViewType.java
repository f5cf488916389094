package sami.pro.shareaccounts;

// أنواع إضافات الحسابات

public enum AccountViewType {
    // حساب عادي
    VIEW_ACCOUNT, // added account
    // حساب مميز
    VIEW_SUPER_ACCOUNT, // super account

    //.. إعلان
    VIEW_AD // Advertisment
}
