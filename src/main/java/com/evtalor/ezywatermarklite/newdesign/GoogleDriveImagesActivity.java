/*
 * Lets the user browse Google Drive folders as a grid and download one image or video into the app
 * cache, returning the downloaded file's path to the caller. After Google sign-in yields
 * credentials, a Drive client is built and loadFolder lists the root folder on a background
 * thread, then hands the results to GridAdapter on the UI thread. Tapping a folder pushes the
 * current folder's id and name on folderStack and lists the tapped folder, and Back pops that
 * stack until it is empty. The visible progress bar and the adapter's downloading flag together
 * act as a busy state that blocks further taps and folder changes.
 */
package com.evtalor.ezywatermarklite.newdesign;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.Callback;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.GoogleSignInSuccessResponse;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.annotation.Nullable;

public class GoogleDriveImagesActivity extends BaseBackButtonActivity {

    /**
     * Request code that ties the sign-in result to onActivityResult.
     */
    private static final int CHOOSE_ACCOUNT_REQUEST_CODE = 19374;
    /**
     * Intent extra read in onCreate and again in every loadFolder call: true, which is also the
     * default when the extra is absent, lists images; false lists videos.
     */
    public static final String OPEN_FOR_IMAGES = "OPEN_FOR_IMAGES";
    /**
     * Column counts per device type, also used by GridAdapter to size each cell and the margins it
     * reserves.
     */
    private static final int TOTAL_ITEMS_FOR_TABLET = 5;
    private static final int TOTAL_ITEMS_FOR_PHONE = 3;

    private ProgressBar progressBar;
    private TextView emptyView, titleView;
    private RecyclerView googleDrivePhotosRecyclerView;
    /**
     * Drive client, null until one of the two sign-in paths builds it; both folder listing and
     * downloads call it, so neither may run before sign-in completes.
     */
    private Drive service;
    /**
     * Folder now listed; loadFolder sets both values before starting its query, and a folder tap
     * pushes them as the parent entry.
     */
    private String currentFolderId = null, currentFolderName = null;
    /**
     * Parent folders as (id, name) pairs, most recent on top; e.g. going root, then A, then B
     * leaves ("root", Drive label) and (A's id, A) on the stack while B is shown.
     */
    private Stack<Pair<String, String>> folderStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_drive_images);
        setTitle("Google Drive");

        emptyView = findViewById(R.id.emptyView);
        titleView = findViewById(R.id.titleView);
        progressBar = findViewById(R.id.progressBar);
        googleDrivePhotosRecyclerView = findViewById(R.id.google_drive_photos_recycler_view);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");
        emptyView.setTypeface(typeface);
        titleView.setTypeface(typeface);

        final boolean shouldOpenImages = getIntent().getBooleanExtra(OPEN_FOR_IMAGES, true);

        if (shouldOpenImages) {
            emptyView.setText(R.string.id_no_images_available);
        } else {
            emptyView.setText(R.string.id_no_videos_available);
        }

        //Setup recycler view
        googleDrivePhotosRecyclerView.setAdapter(new GridAdapter(shouldOpenImages));
        // Same column choice that GridAdapter uses for cell width, so the cells fill one row
        // exactly.
        googleDrivePhotosRecyclerView.setLayoutManager(new GridLayoutManager(this, CommonMethods.isTablet(this) ? TOTAL_ITEMS_FOR_TABLET : TOTAL_ITEMS_FOR_PHONE));

        // When this callback receives an account, the Drive client is built and the root listed;
        // onActivityResult runs the same steps when sign-in returns through an activity result.
        CommonMethods.googleSignInRequest(this, CHOOSE_ACCOUNT_REQUEST_CODE, new Callback<GoogleSignInAccount>() {
            @Override
            public void call(GoogleSignInAccount param) {
                GoogleSignInSuccessResponse response = CommonMethods.getGoogleSignInSuccessResponse(GoogleDriveImagesActivity.this, param);

                // The root URL comes from the system property drive.root.url when it is set,
                // otherwise from the library's default endpoint.
                service = new Drive.Builder(
                        response.getTransport(),
                        response.getJsonFactory(),
                        response.getInitializer()).setApplicationName(
                        getString(R.string.app_name)).setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();

                loadFolder();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A different request code, a non-OK result or missing data all end in the failure toast
        // and finish, so this path never leaves the screen open without a client.
        if (requestCode == CHOOSE_ACCOUNT_REQUEST_CODE && resultCode == RESULT_OK && data != null) {

            GoogleSignInSuccessResponse response = CommonMethods.googleSignInOnActivityResult(this, data);

            if (response != null) {
                service = new Drive.Builder(
                        response.getTransport(),
                        response.getJsonFactory(),
                        response.getInitializer()).setApplicationName(
                        getString(R.string.app_name)).setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();

                loadFolder();
            } else {
                Toast.makeText(this, R.string.google_signin_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, R.string.google_signin_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Inside a folder, Back lists the parent instead of closing; while a listing is in
        // progress Back does nothing, so the stack is not popped during a load.
        if (folderStack.empty()) {
            super.onBackPressed();
        } else if (!isProgressVisible()) {
            Pair<String, String> folderId = folderStack.pop();
            loadFolder(folderId.first, folderId.second);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private boolean isProgressVisible() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Maps a Drive file name to a file directly inside the canonical cache directory. getName
     * keeps only the last path segment, e.g. "a/b/photo.jpg" becomes photo.jpg; a name such as
     * ".." canonicalizes to the cache directory's parent, fails the parent check and throws
     * IOException, which the download handler reports as a failed download.
     */
    private java.io.File getCacheFile(String name) throws IOException {
        java.io.File cacheDir = getCacheDir().getCanonicalFile();
        java.io.File target = new java.io.File(cacheDir, new java.io.File(name).getName()).getCanonicalFile();
        if (!cacheDir.equals(target.getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Lists the Drive root under the app's Drive label.
     */
    private void loadFolder() {
        loadFolder(null, null);
    }

    /**
     * Shows the progress bar while the listing runs. Folder clicks, Back inside a folder and
     * downloads are ignored until the bar is hidden again.
     */
    private void loadFolder(@Nullable String folderId, @Nullable String folderName) {

        // A null id means the root: the query uses Drive's "root" alias. A later pop passes "root"
        // with its saved name, which skips this branch but lists the same folder.
        if (folderId == null) {
            folderId = "root";
            folderName = getString(R.string.ID_GOOGLE_DRIVE);
        }

        // Shown before anything else so click handlers and onBackPressed see the busy state at
        // once.
        showProgress();

        // currentFolderId is read by the background query below, and a folder tap pushes these two
        // values as the parent.
        currentFolderId = folderId;
        currentFolderName = folderName;
        titleView.setText(currentFolderName);

        final boolean shouldShowImages = getIntent().getBooleanExtra(OPEN_FOR_IMAGES, true);

        //Query the folder's contents in the background
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                String mimeQuery = shouldShowImages ? "mimeType contains 'image/'" : "mimeType contains 'video/'";

                String pageToken = null;
                final List<File> allFiles = new ArrayList<>();
                // Keeps requesting pages until Drive returns no next-page token; each page's files
                // are appended to allFiles in order.
                do {
                    Drive.Files files = service.files();
                    try {
                        // Asks for files of the chosen media type plus all folders that sit in the
                        // current folder and are not trashed, with only four fields each; ordering
                        // by "folder,name" puts folders first, each group sorted by name.
                        FileList result = files.list()
                                .setQ("(" + mimeQuery + " or mimeType = 'application/vnd.google-apps.folder') and '" + currentFolderId + "' in parents and trashed = false")
                                .setFields("nextPageToken, files(thumbnailLink, name, mimeType, id)")
                                .setPageToken(pageToken)
                                .setOrderBy("folder,name")
                                .execute();

                        // A null or empty page adds nothing.
                        if (result.getFiles() != null && !result.getFiles().isEmpty()) {
                            allFiles.addAll(result.getFiles());
                        }
                        pageToken = result.getNextPageToken();

                    } catch (IOException e) {
                        // A failed page ends the listing with what earlier pages returned; if the
                        // first page fails, the empty view appears.
                        e.printStackTrace();
                        //Stop paging instead of retrying the same page forever
                        pageToken = null;
                    }
                } while (pageToken != null);

                // View changes must run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On an empty result the adapter keeps its previous entries, because
                        // updateList ignores empty lists, but the grid holding them is hidden.
                        if (allFiles.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            googleDrivePhotosRecyclerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            googleDrivePhotosRecyclerView.setVisibility(View.VISIBLE);

                            GridAdapter adapter = (GridAdapter) googleDrivePhotosRecyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.updateList(allFiles);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // Hiding the bar ends the busy state, so taps and Back work again.
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Binds the listed Drive entries to square grid cells; folder cells open the folder, file
     * cells download the file and close the activity with its path.
     */
    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridItemViewHolder> {

        class GridItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView googleDriveImageView;
            private TextView googleDriveNameView;

            GridItemViewHolder(View itemView) {
                super(itemView);
                googleDriveImageView = itemView.findViewById(R.id.google_drive_image_view);
                googleDriveNameView = itemView.findViewById(R.id.google_drive_name_view);
            }
        }

        /**
         * The adapter's own copy of the current listing, replaced only through updateList.
         */
        private final List<File> files = new ArrayList<>();
        /**
         * Set on the download thread when a download starts and cleared only on failure; while it
         * is true every cell tap does nothing. After a successful download the activity finishes,
         * so it stays set.
         */
        private boolean downloading = false;
        private final int screenWidth;
        /**
         * Total horizontal space reserved: 5dp converted to pixels, times the column count.
         */
        private float margins =  CommonMethods.convertDipToPixels(5, GoogleDriveImagesActivity.this) * (CommonMethods.isTablet(GoogleDriveImagesActivity.this) ? TOTAL_ITEMS_FOR_TABLET : TOTAL_ITEMS_FOR_PHONE);
        private final boolean shouldShowImages;

        GridAdapter(boolean shouldOpenImages) {
            this.shouldShowImages = shouldOpenImages;
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        /**
         * Replaces the contents only for a non-empty list; null or empty input keeps the old
         * entries, and the caller must notify the adapter afterwards.
         */
        void updateList(List<File> list) {
            if (list != null && !list.isEmpty()) {
                files.clear();
                files.addAll(list);
            }
        }

        @Override
        public GridAdapter.GridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.view_google_drive_item, parent, false);
            //Set height and width of view
            view.getLayoutParams().width = CommonMethods.isTablet(GoogleDriveImagesActivity.this) ? (int) ((screenWidth - margins) / TOTAL_ITEMS_FOR_TABLET) : (int) ((screenWidth - margins) / TOTAL_ITEMS_FOR_PHONE);
            view.getLayoutParams().height = view.getLayoutParams().width;
            return new GridItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GridItemViewHolder holder, int position) {
            final File file = files.get(position);
            // Folders are recognized by Drive's folder MIME type.
            if ("application/vnd.google-apps.folder".equals(file.getMimeType())) {
                holder.googleDriveNameView.setVisibility(View.VISIBLE);
                holder.googleDriveNameView.setText(file.getName());
                // Clearing Glide first cancels any thumbnail load still pending for this recycled
                // view, which could otherwise replace the folder icon when it completes.
                Glide.with(GoogleDriveImagesActivity.this).clear(holder.googleDriveImageView);
                holder.googleDriveImageView.setImageResource(R.drawable.google_drive_folder_icon);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!Common.isConnectedWithInternet(GoogleDriveImagesActivity.this)) {
                            Toast.makeText(GoogleDriveImagesActivity.this, R.string.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Ignores taps while a listing or a download is running.
                        if(isProgressVisible() || downloading) {
                            return;
                        }

                        // Pushes the folder being left before loading the new one, so Back returns
                        // to it.
                        folderStack.push(new Pair<>(currentFolderId, currentFolderName));
                        loadFolder(file.getId(), file.getName());
                    }
                });
            } else {
                // The name view is hidden for files because a recycled cell may have shown a
                // folder name.
                holder.googleDriveNameView.setVisibility(View.GONE);
                // A null thumbnail link is replaced before loading; the placeholder shows until
                // the crossfade to the loaded thumbnail.
                Glide.with(GoogleDriveImagesActivity.this)
                        .load(file.getThumbnailLink() != null ? file.getThumbnailLink() : "")
                        .placeholder(R.drawable.default_placeholder)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .centerCrop()
                        .into(holder.googleDriveImageView);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(!Common.isConnectedWithInternet(GoogleDriveImagesActivity.this)) {
                            Toast.makeText(GoogleDriveImagesActivity.this, R.string.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(isProgressVisible() || downloading) {
                            return;
                        }

                        //Stop here if the file type is not supported
                        if(!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(GoogleDriveImagesActivity.this, file.getName(), true, false)) {
                            return;
                        }

                        // Non-cancelable dialog that blocks the screen for the whole download;
                        // both the success and the failure path dismiss it.
                        final ProgressDialog progressDialog = new ProgressDialog(GoogleDriveImagesActivity.this);
                        progressDialog.setMessage(getString(R.string.downloading_from_gd));
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();

                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    downloading = true;
                                    // The cache file is named after the Drive file, and an
                                    // existing cache file with that name is overwritten, since
                                    // FileOutputStream truncates it.
                                    final java.io.File downloadFile = getCacheFile(file.getName());
                                    FileOutputStream outputStream = new FileOutputStream(downloadFile);
                                    try {
                                        service.files().get(file.getId())
                                                .executeMediaAndDownloadTo(outputStream);
                                    } finally {
                                        // Closing in finally releases the file even when the
                                        // download throws; a partly written file stays in the
                                        // cache.
                                        outputStream.close();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();

                                            Intent intent = new Intent();
                                            // The caller reads the absolute cache path from this
                                            // extra.
                                            intent.putExtra("GOOGLE_DRIVE_DOWNLOADED_FILE", downloadFile.getAbsolutePath());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                } catch (final IOException e) {
                                    e.printStackTrace();
                                    // Clearing the flag lets the user pick another file after a
                                    // failure.
                                    downloading = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The message is chosen by exception type: timeout,
                                            // unknown host, or the generic text for anything else.
                                            String message = "Error occurred while downloading file";
                                            if (e instanceof SocketTimeoutException) {
                                                message = "Time out error occurred while downloading file";
                                            } else if (e instanceof UnknownHostException) {
                                                message = "Internet connection required to complete this process";
                                            }

                                            Toast.makeText(GoogleDriveImagesActivity.this, message, Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                        }
                                    });
                                }
                            }
                        });

                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
