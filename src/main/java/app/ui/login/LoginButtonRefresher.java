package app.ui.login;

import com.facebook.login.widget.LoginButton;
import com.imocarwash.belux.R;

import androidx.appcompat.content.res.AppCompatResources;

public final class LoginButtonRefresher implements Runnable {
    public final LoginButton button;

    public LoginButtonRefresher(LoginButton button) {
        this.button = button;
    }

    @Override
    public final void run() {
        this.button.setButtonText();
        // The Facebook icon is set after setButtonText() runs, as the only compound drawable, on the left
        // side.
        this.button.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(this.button.getContext(), R.drawable.com_facebook_button_icon),
                null,
                null,
                null
        );
    }
}
