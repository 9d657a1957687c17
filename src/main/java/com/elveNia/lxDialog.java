/*
 * Runs every dialog operation on the main thread through onMain and keeps at most one live Dialog
 * in mDlg, with the loading timeout in mTimer and mTimeOut. Each show first calls onClose, then
 * builds the layout, records the new Dialog in mDlg before showing it, and arms a timer for
 * loading dialogs. The button, cancel and timeout handlers compare their own Dialog with mDlg, so
 * a handler left over from a replaced or closed dialog does nothing. onClose clears the fields
 * before dismissing, so later handlers see no current dialog.
 */
package com.elveNia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symax30.R;

import java.util.Map;

/**
 * The app's one shared dialog: a loading spinner that times out, or a prompt with one or two
 * buttons. Every Activity holds the same instance (getInstance() needs no Context, so it can run
 * in field initialisers), so each show first closes whatever was open, possibly on another
 * Activity. Its views are built in code.
 *
 * Buttons: Cancel (and the back key) closes the dialog and then calls onlxDialogCancel(id);
 * commit only calls onlxDialogCommit(id), the handler closes it. The id is handed back unchanged.
 * Calls from other threads (lgPro callbacks, the GPS parser) are posted to the main looper.
 */
public class lxDialog {
    private static final String TAG = "lxDialog";

    public interface Callback {
        void onlxDialogCommit(int id);
        void onlxDialogCancel(int id);
        void onlxDialogDismiss(int id);
        void onlxDialogTimeOut(int id);
        void onlxDialotChose(int id, Map.Entry<String, Integer> kv);
    }

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final lxDialog mDialog = new lxDialog();

    public static lxDialog getInstance() {
        return mDialog;
    }

    /**
     * Written only inside main-thread runnables, but volatile because isShowing() may be called
     * from any thread.
     */
    private volatile Dialog mDlg = null;        // 当前显示的对话框
    private Handler mTimer = null;              // showLoad 的超时计时
    private Runnable mTimeOut = null;

    private lxDialog() {
    }

    public boolean isShowing() {
        // Reading the field once means a concurrent onClose that sets it to null cannot cause a
        // null dereference between the check and the call.
        Dialog dlg = mDlg;
        return dlg != null && dlg.isShowing();
    }

    public void close() {
        onMain(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });
    }

    // 加载框: 转圈 + 文字(msg 可为 null), 超时后自己关闭并回调 onlxDialogTimeOut(id)
    public void showLoad(Context Cntx, Callback cbk, int id, long timeoutMs, String msg) {
        // With no title and no button texts, only the spinner and msg appear, and the positive
        // timeout makes the dialog ignore the back key.
        show(Cntx, cbk, id, null, msg, null, null, timeoutMs);
    }

    // 确定 / 取消
    public void showPrompt(Context Cntx, Callback cbk, int id, String msg) {
        show(Cntx, cbk, id, str(Cntx, R.string.lgDTitle_Prompt), msg, str(Cntx, R.string.lgDBtn_Determine), str(Cntx, R.string.lgDBtn_Cancel), 0);
    }

    // 自定义标题, 只有一个提交按钮
    public void showPrompt(Context Cntx, Callback cbk, int id, String title, String msg, String btnText) {
        // With no cancel text there is a single commit button; the dialog stays open until the
        // commit handler calls close(), though the back key still cancels it.
        show(Cntx, cbk, id, title, msg, btnText, null, 0);
    }

    // 起飞确认: 确定 / 取消
    public void showPrompt1(Context Cntx, Callback cbk, int id, String msg) {
        // Same buttons and callbacks as showPrompt; only the id the caller passes tells the uses
        // apart.
        showPrompt(Cntx, cbk, id, msg);
    }

    // 提交按钮文字由调用者给出 (如 格式化) / 取消
    public void showPrompt3(Context Cntx, Callback cbk, int id, String msg, String commitText) {
        show(Cntx, cbk, id, str(Cntx, R.string.lgDTitle_Prompt), msg, commitText, str(Cntx, R.string.lgDBtn_Cancel), 0);
    }

    // 只是提示: 一个"确定", 按下即关闭 (走取消的路径)
    public void showPrompt4(Context Cntx, Callback cbk, int id, String msg) {
        // commitText is null, so the only button is the cancel one with the confirm label;
        // pressing it closes the dialog and reports onlxDialogCancel.
        show(Cntx, cbk, id, str(Cntx, R.string.lgDTitle_Prompt), msg, null, str(Cntx, R.string.lgDBtn_Determine), 0);
    }

    // 停止下载: 确定 / 取消
    public void showPrompt5(Context Cntx, Callback cbk, int id, String msg) {
        showPrompt(Cntx, cbk, id, msg);
    }

    // 确定 / 取消
    public void showSelBtn(Context Cntx, Callback cbk, int id, String msg) {
        showPrompt(Cntx, cbk, id, msg);
    }

    // 一个提交按钮
    public void showSelBtn1(Context Cntx, Callback cbk, int id, String msg) {
        // Only a commit button, so pressing it leaves the dialog open until the handler calls
        // close().
        show(Cntx, cbk, id, str(Cntx, R.string.lgDTitle_Prompt), msg, str(Cntx, R.string.lgDBtn_Determine), null, 0);
    }

    // 一个提交按钮
    public void showSelBtn2(Context Cntx, Callback cbk, int id, String msg) {
        showSelBtn1(Cntx, cbk, id, msg);
    }

    private static String str(Context Cntx, int resId) {
        return Cntx.getString(resId);
    }

    private static void onMain(Runnable run) {
        // On the main thread the work runs inline, so show and close finish before returning; from
        // any other thread it is queued and the call returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) run.run();
        else new Handler(Looper.getMainLooper()).post(run);
    }

    /**
     * commitText / cancelText null leaves that button out; timeoutMs > 0 makes a loading dialog
     * (spinner, no buttons, not cancelable).
     */
    private void show(final Context Cntx, final Callback cbk, final int id, final String title, final String msg,
                      final String commitText, final String cancelText, final long timeoutMs) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Cancels any pending timeout and dismisses the previous dialog first, even one
                // shown on another Activity.
                onClose();
                // A finishing Activity cannot host a new window; nothing is shown, and the old
                // dialog is already gone.
                if (Cntx instanceof Activity && ((Activity) Cntx).isFinishing()) return;
                final Dialog dlg = new Dialog(Cntx);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                int pad = dp(Cntx, 16);
                LinearLayout root = new LinearLayout(Cntx);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setPadding(pad, pad, pad, pad);
                root.setMinimumWidth(dp(Cntx, 260));
                // A loading dialog lays out spinner, title and message in one row instead of a
                // column.
                if (timeoutMs > 0) {
                    root.setOrientation(LinearLayout.HORIZONTAL);
                    root.setGravity(Gravity.CENTER_VERTICAL);
                    root.addView(new ProgressBar(Cntx));
                }
                if (title != null) {
                    TextView tv = new TextView(Cntx);
                    tv.setText(title);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    root.addView(tv);
                }
                if (msg != null) {
                    TextView tv = new TextView(Cntx);
                    tv.setText(msg);
                    tv.setPadding(pad, pad / 2, pad, pad / 2);
                    root.addView(tv);
                }
                if (commitText != null || cancelText != null) {
                    LinearLayout btns = new LinearLayout(Cntx);
                    btns.setOrientation(LinearLayout.HORIZONTAL);
                    // Cancel is added first, so with two buttons it sits on the left; width 0 with
                    // weight 1 splits the row evenly.
                    if (cancelText != null) btns.addView(button(Cntx, cancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCancelBtn(dlg, cbk, id);
                        }
                    }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    if (commitText != null) btns.addView(button(Cntx, commitText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 提交只回调, 由调用者决定何时 close()
                            if (mDlg == dlg && cbk != null) cbk.onlxDialogCommit(id);
                        }
                    }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    root.addView(btns);
                }
                dlg.setContentView(root);
                // Loading dialogs ignore the back key; prompts let it cancel, which goes through
                // onCancelBtn just like the Cancel button.
                dlg.setCancelable(timeoutMs <= 0);
                dlg.setCanceledOnTouchOutside(false);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        onCancelBtn(dlg, cbk, id);
                    }
                });
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Called for every dismissal, whether from the buttons, a timeout, close()
                        // or a newer show.
                        if (cbk != null) cbk.onlxDialogDismiss(id);
                    }
                });
                // Set before show() so the listeners and the timeout can recognise this dialog as
                // the current one.
                mDlg = dlg;
                dlg.show();
                if (timeoutMs > 0) {
                    mTimer = new Handler(Looper.getMainLooper());
                    mTimeOut = new Runnable() {
                        @Override
                        public void run() {
                            // A dialog replaced or closed before the delay ends no longer matches
                            // mDlg, so a stray timeout is ignored.
                            if (mDlg != dlg) return;
                            onClose();
                            if (cbk != null) cbk.onlxDialogTimeOut(id);
                        }
                    };
                    mTimer.postDelayed(mTimeOut, timeoutMs);
                }
            }
        });
    }

    private void onCancelBtn(Dialog dlg, Callback cbk, int id) {
        // A dialog that is no longer current does nothing here, so a late cancel cannot close a
        // newer dialog or report twice.
        if (mDlg != dlg) return;
        onClose();
        if (cbk != null) cbk.onlxDialogCancel(id);
    }

    // 主线程: 停掉计时, 关闭当前对话框 (它的 Activity 可能已经不在了)
    private void onClose() {
        // Removes the pending timeout by its stored Runnable; clearing both fields makes a second
        // onClose a no-op here.
        if (mTimer != null) mTimer.removeCallbacks(mTimeOut);
        mTimer = null;
        mTimeOut = null;
        Dialog dlg = mDlg;
        // Cleared before dismissing, so handlers that run during or after the dismissal treat this
        // dialog as no longer current.
        mDlg = null;
        if (dlg == null || !dlg.isShowing()) return;
        try {
            dlg.dismiss();
        } catch (IllegalArgumentException e) {
            android.util.Log.w(TAG, "close: " + e);
        }
    }

    private static Button button(Context Cntx, String text, View.OnClickListener l) {
        Button btn = new Button(Cntx);
        btn.setText(text);
        btn.setOnClickListener(l);
        return btn;
    }

    private static int dp(Context Cntx, float v) {
        // For example 16 dp on a density-2.0 screen gives 32 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, Cntx.getResources().getDisplayMetrics());
    }
}
