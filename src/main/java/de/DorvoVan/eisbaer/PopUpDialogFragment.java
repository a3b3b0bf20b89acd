package de.DorvoVan.eisbaer;

import java.util.Scanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Pop-up which shows the how-to or the disclaimer text,
 * chosen by the tag that MainActivity shows it with.
 * 
 */
public class PopUpDialogFragment extends DialogFragment 
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        int textId = "HowTo".equals(getTag()) ? R.raw.howto : R.raw.disclaimer;
        // Read the whole raw resource as one string
        Scanner scanner = new Scanner(getResources().openRawResource(textId), "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(text);
        // A click on the button closes the dialog
        builder.setPositiveButton("OK", null);
        return builder.create();
    }
}
