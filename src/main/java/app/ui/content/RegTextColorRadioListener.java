/*
 * When an option in the registration radio group is chosen, the owner's required label is
 * recoloured and the form handler is told.
 */
package app.ui.content;

import android.widget.RadioGroup;

import com.imocarwash.belux.R;

import app.forms.FormChangeHandler;

public final class RegTextColorRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final OptinItemView owner;

    public RegTextColorRadioListener(OptinItemView owner){
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // A cleared group reports -1 and leaves the label colour unchanged.
        if(checkedId != -1) {
            owner.requiredLabel.setTextColor(owner.getResources().getColor(R.color.reg_field_text_color_hint));
        }
        // The cast needs a FormChangeHandler listener.
        if(owner.changeListener != null){
            ((FormChangeHandler) owner.changeListener).onFormChanged();
        }
    }

}
