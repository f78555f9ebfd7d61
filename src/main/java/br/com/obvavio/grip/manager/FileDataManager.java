/*
 * Loads a binary Word document stored on Parse into the screen's text view and handles the print,
 * favourite and share actions on it. load reads the current file object from the application's
 * ParseHelper. It then starts two background requests: a query on the Favorite class for a row
 * that links the current user to the file, and a download of the file's bytes. The query result
 * sets isFavorite and parseFavorite, which saveFileOnParse reads later to choose between creating
 * and deleting a favourite. Network actions open the layout manager's wait dialog with show and
 * close it with hide when their callback runs.
 */
package br.com.obvavio.grip.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import br.com.obvavio.grip.FileActivity;
import br.com.obvavio.grip.R;
import br.com.obvavio.grip.helper.ParseHelper;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;

public class FileDataManager {
    /**
     * Constant with the name of the module.
     */
    public static final String MODULE_NAME = "File";

    /**
     * Object that load layout.
     */
    public FileActivity mActivity;

    /**
     * Object that load in view, data of module.
     */
    public FileLayoutManager mLayoutManager;

    /**
     * Constructor.
     *
     * @param activity      Screen of use.
     * @param layoutManager Object for load layout.
     */
    public FileDataManager(FileActivity activity, FileLayoutManager layoutManager) {
        mActivity = activity;
        mLayoutManager = layoutManager;
    }

    /**
     * Print generic
     */
    public void print() {
        try {
            // An external print app is tried first through a custom intent action. If no activity
            // handles it, ActivityNotFoundException leads to the fallback, which renders the text
            // view's content in an off-screen WebView and prints it through the system
            // PrintManager.
            ParseFile docData = (ParseFile) ((ParseHelper) mActivity.getApplicationContext())
                    .getFileParseObject().get("file");
            // The stored file's URL is passed as data with the Word MIME type, so the receiving
            // app fetches the document itself.
            Uri mURI = Uri.parse(docData.getUrl());
            Intent intent = new Intent("org.androidprinting.intent.action.PRINT");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(mURI, "application/msword");
            mActivity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            // Create a WebView object specifically for printing
            WebView webView = new WebView(mActivity);
            // Held in a field until the print job is made, so it is not collected while it loads.
            mPrintWebView = webView;
            // The client makes the print job start only after the generated HTML has finished
            // loading, so the adapter is created from rendered content.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets this WebView handle any navigation itself instead of
                    // handing it to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    createWebPrintJob(view);
                }
            });

            // Generate an HTML document on the fly:
            String htmlDocument = "<html><body>"
                    + mLayoutManager.mTextView.getText() + "</body></html>";
            // The page is loaded from a string with no base URL, so it holds only the text that is
            // already shown on screen.
            webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8",
                    null);
        }
    }

    /**
     * This is replaced on each fallback print, so only the most recent WebView is held.
     */
    WebView mPrintWebView;

    /**
     * Sends the content of the given WebView to the system print service.
     *
     * @param webView View with the loaded document.
     */
    private void createWebPrintJob(WebView webView) {
        // PrintManager and createPrintDocumentAdapter exist only from KitKat on, so on older
        // devices the fallback does nothing and shows no message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) mActivity
                    .getSystemService(Context.PRINT_SERVICE);

            // Get a PrintDocumentAdapter instance
            PrintDocumentAdapter printAdapter = webView
                    .createPrintDocumentAdapter();

            // Create a print job with name and adapter instance
            String jobName = mActivity.getTitle() + " ";
            // The job name is the activity title plus a space. The attributes are left at their
            // defaults, so the print dialog lets the user choose them.
            printManager.print(jobName, printAdapter, new PrintAttributes.Builder()
                    .build());
        }
    }

    /**
     * Opens the wait dialog and makes sure a Parse user exists before toggling the favourite: with
     * no current user it logs in anonymously first. If that login fails, the dialog closes and
     * nothing is saved.
     */
    public void saveAsFavorite() {
        mLayoutManager.show();
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            ParseAnonymousUtils.logIn(new LogInCallback() {
                @Override
                public void done(ParseUser parseUser, ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                        mLayoutManager.hide();
                    } else {
                        // This runs only after a successful anonymous login, so saveFileOnParse
                        // finds a current user.
                        saveFileOnParse();
                    }
                }
            });
        } else {
            saveFileOnParse();
        }
    }

    /**
     * Share the file in view.
     */
    public void share() {
        // Saves a Share row that links the current user to the file, then offers a text message to
        // any app that handles ACTION_SEND. The message holds a link built from the new row's
        // objectId.
        try {
            mLayoutManager.show();
            final ParseHelper parseHelper = (ParseHelper) mActivity
                    .getApplicationContext();
            ParseObject fileParseObject = parseHelper.getFileParseObject();
            final ParseObject shareObj = new ParseObject("Share");
            shareObj.put("user", ParseUser.getCurrentUser());
            shareObj.put("file", fileParseObject);
            shareObj.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    mLayoutManager.hide();
                    if (e == null) {
                        // The objectId exists only after the save succeeds, which is why the link
                        // is built inside the callback.
                        Log.d("GRIP", shareObj.getObjectId());
                        String link = "http://grip.example/share/" + shareObj.getObjectId();
                        String mensagem = "[GRIP APP] Olá, o arquivo "
                                + mActivity.getTitle()
                                + " foi compartilhado com você. Para visualizar clique no link: "
                                + link;
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
                        shareIntent.setType("text/plain");
                        mActivity.startActivity(shareIntent);
                    } else {
                        e.printStackTrace();
                        // On failure the row is queued with saveEventually, so it may still be
                        // created later, but no message is sent for it.
                        shareObj.saveEventually();
                        Resources res = mActivity.getResources();
                        Toast.makeText(mActivity,
                                res.getString(R.string.text_error_mode),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (NullPointerException e) {
            // Only exceptions thrown while building and starting the save land here. Errors
            // reported to the callback take the branch above instead.
            mLayoutManager.hide();
            e.printStackTrace();
            Resources res = mActivity.getResources();
            Toast.makeText(mActivity, res.getString(R.string.text_error_mode),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This is true when parseFavorite holds the Favorite row for this user and file. load's query
     * sets it, and saveFileOnParse changes it only after the server confirms.
     */
    boolean isFavorite;
    /**
     * This is the row to delete when the favourite is removed. It is null until load finds one or
     * a save succeeds.
     */
    ParseObject parseFavorite;

    /**
     * Save the file as favorite on Parse, or remove it when it already is one.
     */
    public void saveFileOnParse() {
        // Creates a Favorite row when isFavorite is false, and otherwise deletes parseFavorite.
        // The state and the button icon change only inside the success callbacks.
        try {
            final ParseHelper parseHelper = (ParseHelper) mActivity.getApplicationContext();
            if (!isFavorite) {
                final ParseObject favoriteObj;
                ParseObject fileParseObject = parseHelper.getFileParseObject();
                ParseUser user_current = ParseUser.getCurrentUser();
                // Without a current user no request is made.
                if (user_current != null) {
                    favoriteObj = new ParseObject("Favorite");
                    favoriteObj.put("user", user_current);
                    favoriteObj.put("file", fileParseObject);
                    favoriteObj.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            mLayoutManager.hide();
                            if (e == null) {
                                isFavorite = true;
                                parseFavorite = favoriteObj;
                                mLayoutManager.mBtnFav.setImageResource(R.drawable.ic_fav_ativo);
                                parseHelper.setStateFavorite(false);
                            } else {
                                e.printStackTrace();
                                // The row is queued for a later save, but isFavorite stays false
                                // and the icon is left unchanged.
                                favoriteObj.saveEventually();
                                Resources res = mActivity.getResources();
                                Toast.makeText(mActivity, res.getString(R.string.text_error_mode), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            } else {
                parseFavorite.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        mLayoutManager.hide();
                        if (e == null) {
                            parseFavorite = null;
                            isFavorite = false;
                            mLayoutManager.mBtnFav.setImageResource(R.drawable.ic_fav);
                            parseHelper.setStateFavorite(false);
                        } else {
                            e.printStackTrace();
                            // The delete is queued for later, and parseFavorite and isFavorite
                            // keep their values.
                            parseFavorite.deleteEventually();
                            Resources res = mActivity.getResources();
                            Toast.makeText(mActivity, res.getString(R.string.text_error_mode), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            mLayoutManager.hide();
            e.printStackTrace();
            Resources res = mActivity.getResources();
            Toast.makeText(mActivity, res.getString(R.string.text_error_mode),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This is replaced on each successful download in load.
     */
    WordExtractor mWordExtractor;
    HWPFDocument mDocument;

    /**
     * Load the file in view.
     */
    public void load() {

        // All three buttons stay hidden until their requests return. This keeps the favourite
        // button from toggling on a state the query has not yet confirmed.
        mLayoutManager.mBtnFav.setVisibility(View.GONE);
        mLayoutManager.mBtnPrint.setVisibility(View.GONE);
        mLayoutManager.mBtnShare.setVisibility(View.GONE);

        final ParseHelper parseHelper = (ParseHelper) mActivity
                .getApplicationContext();
        ParseObject fileParseObject = parseHelper.getFileParseObject();
        ParseUser user = ParseUser.getCurrentUser();
        // Without a file or a user, neither request is made, no wait dialog opens and the buttons
        // stay hidden.
        if (fileParseObject != null && user != null) {
            mLayoutManager.show();
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Favorite");
            // An automatic user not saved yet has no favourites, and Parse can't send it in a
            // query: it matches no row instead.
            query.whereEqualTo("user", user.getObjectId() != null ? user : null);
            // This is the same object as fileParseObject above, read again from the helper.
            query.whereEqualTo("file", parseHelper.getFileParseObject());
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> parseObjects, ParseException e) {
                    if (e == null) {
                        // An empty result means the file is not a favourite. If several rows
                        // match, only the first is kept for deletion.
                        if (parseObjects.isEmpty()) {
                            isFavorite = false;
                            mLayoutManager.mBtnFav.setImageResource(R.drawable.ic_fav);
                        } else {
                            isFavorite = true;
                            parseFavorite = parseObjects.get(0);
                            mLayoutManager.mBtnFav.setImageResource(R.drawable.ic_fav_ativo);
                        }
                        mLayoutManager.mBtnFav.setVisibility(View.VISIBLE);
                    } else {
                        e.printStackTrace();
                        Resources res = mActivity.getResources();
                        Toast.makeText(mActivity, res.getString(R.string.text_error_mode), Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The download runs alongside the favourite query, so their callbacks may arrive in
            // either order. Only this callback closes the wait dialog.
            ParseFile docData = (ParseFile) fileParseObject.get("file");
            docData.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] bytes, ParseException e) {
                    if (e == null) {
                        try {
                            // A resume loads the file again: the text starts over.
                            mLayoutManager.mTextView.setText("");
                            InputStream inputStream = new ByteArrayInputStream(bytes);
                            HWPFDocument doc = new HWPFDocument(inputStream);
                            mWordExtractor = new WordExtractor(doc);
                            String[] paragraphs = mWordExtractor.getParagraphText();
                            for (int i = 0; i < paragraphs.length; i++) {
                                mLayoutManager.mTextView.append(paragraphs[i]);
                            }
                            mLayoutManager.hide();
                        } catch (UnsupportedEncodingException unsupportedEncodingException) {
                            // UnsupportedEncodingException is a subclass of IOException. Catching
                            // it first keeps it out of the branch below, so it is only logged.
                            unsupportedEncodingException.printStackTrace();
                        } catch (IOException | IllegalArgumentException ioException) {
                            // Not a binary Word document (POI throws IllegalArgumentException for
                            // another kind of file): like a failed download, the error shows and
                            // the screen closes.
                            ioException.printStackTrace();
                            Toast.makeText(mActivity,
                                    mActivity.getResources().getString(R.string.text_error_mode),
                                    Toast.LENGTH_LONG).show();
                            mLayoutManager.hide();
                            mActivity.finish();
                        }
                    } else {
                        Resources res = mActivity.getResources();
                        Toast.makeText(mActivity,
                                res.getString(R.string.text_error_mode),
                                Toast.LENGTH_LONG).show();
                        mLayoutManager.hide();
                        mActivity.finish();
                        e.printStackTrace();
                    }
                    // This is reached on every outcome of the download, including after finish has
                    // been called on failure.
                    mLayoutManager.mBtnShare.setVisibility(View.VISIBLE);
                    mLayoutManager.mBtnPrint.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    /**
     * Call the load function.
     */
    public void onResume() {
        load();
    }
}
