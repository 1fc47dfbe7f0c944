package com.norneno.data.dto.leftmenu

/** What a left-menu or bottom-bar item opens; passed as an Intent extra (enums are Serializable). */
enum class MenuTypeItem {
    /**
     * Serialized by name, so renaming a constant breaks reading it back.
     */
    HEADER, MENU, PROFILE, LOCATION, BASKET, ORDER_HISTORY, SALE, REVIEWS, CHAT, ABOUT, ADDITIONAL, VACANCIES,
    ABOUT_APP, NOTIFICATION, DEVELOPER_SETTINGS, PHONE,
}
