package alertdialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The app's alert dialog builder, themed by themeResId. */
class AlertDialogBuilder(context: Context, themeResId: Int) : AlertDialog.Builder(context, themeResId)
