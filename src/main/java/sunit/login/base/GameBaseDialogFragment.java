/*
 * Base class for the login dialogs. It inflates the layout a subclass names and lets the subclass
 * bind its views. It then fills the shared title text and makes the shared back image dismiss the
 * dialog, in each case only when the layout contains that view. A back key-down also dismisses,
 * and the attached context is kept for subclasses.
 */
package sunit.login.base;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnero.common.widget.BaseDialogFragment;
import com.talnero.gamecommon.R;

public abstract class GameBaseDialogFragment extends BaseDialogFragment {

    /**
     * Set in onAttach, so it is null until the fragment is attached; subclasses use it when
     * getActivity() returns null.
     */
    protected Context hostContext;

    @Override
    protected boolean handleOnKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }
        return super.handleOnKeyDown(keyCode, event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment places the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses bind their views before the shared title and back image are set up.
        initViews(view);
        TextView title = view.findViewById(R.id.game_title_text);
        if (title != null) {
            title.setText(getTitleText());
        }

        ImageView backImg = view.findViewById(R.id.game_back_img);
        if (backImg != null) {
            backImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    protected abstract void initViews(View view);

    protected abstract int getLayoutId();

    protected abstract String getTitleText();
}
