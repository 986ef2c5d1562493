package lists;

import java.util.Collections;
import java.util.List;

import app.ui.dialog.SelectOption;

/** The fixed entries of the list dialogs: none by default. */
public final class DefaultLists {
    /** The entries of an empty comma-separated value: nothing is preselected. */
    public static final List<String> COMMA_SEPARATED = Collections.emptyList();

    /** The entries shown above a list dialog's own items. */
    public static final List<SelectOption> editorItems = Collections.emptyList();

    private DefaultLists() {
    }
}
