package dk.velrotor.news_modules.ui.settings.stylePreference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.CheckBoxPreference

/** The settings screen's check box. */
class CustomCheckBoxPreference(context: Context, attrs: AttributeSet?) : CheckBoxPreference(context, attrs)
