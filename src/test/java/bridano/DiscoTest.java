package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DiscoTest {

    private static Object form(ProgramSession p, String name) {
        return ProgramSession.field(p.screen, name);
    }

    /** Sends the command and waits for the program to put a new form in the named field. */
    private static Object open(ProgramSession p, int command, String name) throws Exception {
        Object before = form(p, name);
        p.screen.handleCommand(command);
        // The form must be a new object, so one left over from an earlier step does not count as
        // opened.
        assertTrue(name, ProgramSession.waitFor(() -> form(p, name) != null && form(p, name) != before));
        return form(p, name);
    }

    /** Selects the row whose key or shown text is the given one. */
    private static void pick(MenuListScreen list, String row) {
        int index = list.indexOfValue(row);
        // A row not found by key (index -1) is looked up by its shown label instead.
        list.setSelectedItem(index >= 0 ? index : list.indexOfLabel(row));
        assertTrue(row, list.getSelectedIndex() >= 0);
    }

    @Test
    public void browsesTheServerRunsACommandAndSearchesTheDirectory() throws Exception {
        ProgramSession dina = new ProgramSession("dina");
        assertTrue(ProgramSession.waitFor(dina::loggedIn));

        // Account > Service discovery: the server list starts with the own server; its items list its components
        dina.screen.handleCommand(93);
        HistoryScreen servers = (HistoryScreen) form(dina, "discoServersForm");
        pick(servers, "localhost");
        ServiceListForm top = (ServiceListForm) open(dina, 147, "discoItemsForm");
        pick(top, "search.localhost");

        // the directory's commands node, then its opt-in command, run in two steps
        ServiceListForm directory = (ServiceListForm) open(dina, 164, "discoItemsForm");
        pick(directory, "Commands");
        // Each step replaces discoItemsForm, so open waits for the new list before the next pick.
        pick((ServiceListForm) open(dina, 164, "discoItemsForm"), "Search settings");
        pick((ServiceListForm) open(dina, 164, "discoItemsForm"), "execute");
        DataForm step = (DataForm) open(dina, 164, "commandForm");
        for (int i = 0; i < step.getItemCount(); i++) {
            if (step.getItem(i) instanceof InfoPopup) ((InfoPopup) step.getItem(i)).setSelected(true);
        }
        open(dina, 105, "infoForm");

        // her vCard, then the directory's search form: empty fields are refused, a nick finds her
        dina.session.sendRawIq("<vCard xmlns='vcard-temp'><NICKNAME>Dina</NICKNAME></vCard>");
        // Two 146 commands step back to the directory list; == checks it is the same form object
        // shown earlier, not a new one.
        dina.screen.handleCommand(146);
        dina.screen.handleCommand(146);
        assertTrue(form(dina, "discoItemsForm") == directory);
        pick(directory, "search");
        DataForm search = (DataForm) open(dina, 164, "searchForm");
        // Submitting the search form with every field empty gives the not-acceptable error.
        ErrorScreen error = (ErrorScreen) open(dina, 102, "errorForm");
        assertTrue(((TextLabelItem) ProgramSession.field(error, "messageLabel")).getText().indexOf("[not-acceptable]") >= 0);
        error.handleCommand(255);
        // the nick alone, the e-mail field left empty
        for (int i = 0; i < search.getItemCount(); i++) {
            ScreenItem field = search.getItem(i);
            if (field instanceof EditableTextItem && ((EditableTextItem) field).getLabel().equals("nick")) {
                ((EditableTextItem) field).setText("dina");
            }
        }
        DataForm found = (DataForm) open(dina, 102, "searchResultForm");
        // her row in the result form shows her JID
        assertEquals("dina@localhost", ((TextLabelItem) found.getItem(0)).getText());
        dina.close();
    }
}
