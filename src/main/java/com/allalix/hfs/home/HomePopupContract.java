/*
 * Every View method has an empty default, so a screen overrides only the pop-up kinds it shows and
 * the rest are ignored; loadPopup takes no arguments and answers through these View methods.
 */
package com.allalix.hfs.home;

import androidx.annotation.NonNull;

import com.allalix.hfs.base.BaseView;
import com.allalix.yxrequest.popup.entity.Popup;

/**
 * The home pop-up: the presenter hands the view the pop-up of its type; each screen shows the
 * kinds it has a place for.
 */
public interface HomePopupContract {

    interface Presenter {
        void loadPopup();
    }

    interface View extends BaseView {
        default void showPopup(@NonNull Popup popup) {
        }

        default void onPopupEmpty() {
        }

        default void showActivityPopup(@NonNull Popup popup) {
        }

        default void showRatingDialog(@NonNull Popup popup) {
        }

        default void onPopupClosed(@NonNull Popup popup) {
        }
    }
}
