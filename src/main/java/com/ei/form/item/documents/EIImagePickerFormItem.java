/*
 * Lets a form field hold one image, taken by a camera app or picked from any ACTION_GET_CONTENT
 * provider, and returns it as a Base64 string. A click on the pick button may first request the
 * CAMERA permission at runtime through an EventBus round trip. It then opens a chooser through the
 * host fragment, whose result returns to onActivityResult. The chosen Uri goes through
 * processSelectedUri, which downsamples it to roughly A4 at 150 dpi, applies the EXIF rotation and
 * re-encodes it as JPEG under the app's files directory. selectedImageUri is the single piece of
 * state that getObject, isEmpty, saving, restoring and deletion all read, and outputFileUri
 * carries the camera target from the launch to the result. Subclasses supply only the button
 * labels.
 */
package com.ei.form.item.documents;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionResult;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIRequestActivityForResultInterface;
import com.ei.utils.FileUtils;
import com.ei.utils.Log;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class EIImagePickerFormItem extends EIGenericFormItem implements EIRequestActivityForResultInterface {

    /**
     * Checked in onActivityResult to recognise the chooser's result.
     */
    private static final int IMAGE_PICKER_REQUEST_CODE = 7856;
    /**
     * Despite the name, this is only passed as the request code of the permission check, not used
     * to launch an activity.
     */
    private static final int OPEN_CAMERA_INTENT = 7857;
    /**
     * Quality argument for Bitmap.compress, on its 0–100 scale.
     */
    private static final int JPEG_COMPRESSION = 75;       // Percent
    /**
     * Multiplied by TARGET_DPI these give the pixel box 1240.5 x 1753.5 that
     * compressBitmapAndUpdateUri scales towards.
     */
    private static final float A4_WIDTH_INCHES = 8.27f;   // Inches
    private static final float A4_HEIGHT_INCHES = 11.69f; // Inches
    // In order to scale the raw image to an A4-sized one, we need to
    // know the target number of "pixels per inch":
    private final static int TARGET_DPI = 150;
    /**
     * Subdirectory of getFilesDir() that holds every file this class writes; changeOrientation
     * also looks up EXIF data here.
     */
    public static final String SCANS_PATH = "scans/";

    private EIFormFragmentTemplate formFragment;
    private EIImagePickerListener listener;
    private Uri selectedImageUri;
    /**
     * FileProvider Uri handed to camera apps as EXTRA_OUTPUT. It must survive until
     * onActivityResult, which revokes its grants and uses it as the camera result.
     */
    private Uri outputFileUri;
    private Button pickImageButton;
    private Button deleteImageButton;
    private ImageView resultImageView;
    /**
     * Used to share the result between this class and {@link com.ei.controls.permissions.EIPermissionActivity}
     */
    private EventBus permissionBus;
    /**
     * True only between registering for a permission result and receiving it, so close()
     * unregisters just when a request is still pending.
     */
    private boolean isRegisterToPermissionBus = false;

    /**
     * Each of the three views is optional. A missing or wrongly typed view leaves its field null,
     * and every later UI update null-checks it.
     */
    public EIImagePickerFormItem(View view, EIFormFragmentTemplate formFragment, EIImagePickerListener listener){
        super(view);

        this.formFragment = formFragment;
        this.listener = listener;

        final View pickButtonView = view.findViewById(R.id.pick_image_BT);


        if(pickButtonView != null && pickButtonView instanceof Button){
            pickImageButton = (Button)pickButtonView;
            pickImageButton.setText(getAddText());
            pickImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(needToCheckPermission()) { // From Build.VERSION_CODES.M, the camera permission is requested at runtime
                        EIActivity activity = EIApplication.getApplication().getCurrentActivity();

                        // Start request permission
                        permissionBus = getPermissionBus();
                        // Registration happens before the permission request so the result event
                        // can reach onEventMainThread, which unregisters again.
                        permissionBus.register(EIImagePickerFormItem.this);
                        isRegisterToPermissionBus = true;

                        activity.actionCheckPermission(OPEN_CAMERA_INTENT, getCameraPermission(), permissionBus);
                    } else {
                        openImageIntent();
                    }
                }
            });
        }

        final View deleteButtonView = view.findViewById(R.id.delete_image_BT);
        if(deleteButtonView != null && deleteButtonView instanceof Button){
            deleteImageButton = (Button)deleteButtonView;
            // Hidden until an image is set; onActivityResult, setBase64Image and setValueFrom show
            // it, and deleteResult hides it again.
            deleteImageButton.setVisibility(View.GONE);
            deleteButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteResult();
                }
            });
        }

        View v = view.findViewById(R.id.pick_image_IV);
        if(v != null && v instanceof ImageView){
            resultImageView = (ImageView)v;
        }

    }

    /**
     * Check if we have to get the camera permission before opening the intent
     */
    private boolean needToCheckPermission(){
        // True only on API 23+ when CAMERA is declared in the manifest. Without the declaration
        // the picker opens directly, with no runtime check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && EIPermissionUtils.hasPermissionInManifest(EIApplication.getResourcesContext(), Manifest.permission.CAMERA);
    }

    @Override
    public Object getObject() {
       // Reads the whole stream into memory in 8 KB chunks and Base64-encodes it with DEFAULT
       // flags, which wrap lines. It returns null when no image is set and also on any read
       // failure; the failure is logged but not reported to the listener.
       if(selectedImageUri == null){
           return null;
       } else {
            InputStream in = null;
            ByteArrayOutputStream bos = null;
            try {
                in = EIApplication.getResourcesContext().getContentResolver().openInputStream(selectedImageUri);
                byte[] buf = new byte[8192];
                bos = new ByteArrayOutputStream();
                int n;
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }

                byte[] content = bos.toByteArray();
                return Base64.encodeToString(content, Base64.DEFAULT);
            } catch (Exception e) {
                Log.e(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
            return null;
        }
    }


    @Override
    public void setValueFrom(EIGenericFormItem item) {
        // The item argument is not read. The value comes from this item's own raw restore value,
        // the Uri string written by saveValue, and the stored file is shown without re-running
        // compression.
        Serializable saveValue  = getRawRestoreValue();
        if(saveValue != null) {
            selectedImageUri = Uri.parse(saveValue.toString());
            if(resultImageView != null){
                resultImageView.setImageURI(selectedImageUri);
            }
            if(pickImageButton != null) pickImageButton.setText(getModifyText());
            if(deleteImageButton != null) deleteImageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void saveValue() {
        // Stores the Uri in string form for setValueFrom to parse back; nothing is written while
        // no image is selected.
        if(selectedImageUri != null)
            setRawRestoreValue(selectedImageUri.toString());
    }

    @Override
    public boolean isEmpty() {
        return selectedImageUri == null;
    }

    @Override
    public Object getValue() {
        return getObject();
    }

    private void notifyErrorToListener(Exception e){
        if(listener != null){
            listener.onCaptureError(e);
        }
    }

    /**
     * Base64.decode sits outside the try, so malformed input throws to the caller instead of
     * reaching the listener. Decoded bytes go to a fresh scans file, whose content Uri (authority
     * = package name) is then re-compressed into a second file like a picked image. Write or
     * processing errors are logged and passed to the listener.
     */
    public void setBase64Image(String base64){
        byte[] content = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream fop = null;
        try {
            File file = getNewImageFile();
            fop = new FileOutputStream(file);
            fop.write(content);
            fop.flush();
            fop.close();

            Context context = EIApplication.getResourcesContext();
            selectedImageUri = FileProvider.getUriForFile(context, context.getPackageName(), file);
            processSelectedUri();
            if(pickImageButton != null) pickImageButton.setText(getModifyText());
            if(deleteImageButton != null) deleteImageButton.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Log.e(e);
            notifyErrorToListener(e);
        } finally {
            try {
                if (fop != null) {
                    fop.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private File getNewImageFile(){
        Context context = EIApplication.getResourcesContext();
        File dir = new File(context.getFilesDir(), SCANS_PATH);
        dir.mkdirs();
        // A random UUID name gives each capture, import and compression its own file, so earlier
        // images are never overwritten.
        String name = UUID.randomUUID().toString();
        return new File(dir, name + ".jpg");
    }

    /*
     * This method is trigger by {@link EventBus}, {@link com.ei.controls.permissions.EIPermissionActivity} was
     * able to check permission and retrieve the result
     */
    public void onEventMainThread(EIPermissionResult permissionResult){
        boolean granted = false;
        // The sticky event is removed and the bus unregistered before acting, so each permission
        // request is handled once. Result values other than the four listed do nothing.
        permissionBus.removeStickyEvent(permissionResult);
        Log.i("unregister: " + this.getClass().getSimpleName()  + " to PermissionBus");
        isRegisterToPermissionBus = false;
        permissionBus.unregister(EIImagePickerFormItem.this);

        switch (permissionResult.result){
            case EIPermissionResult.ALREADY_GRANTED:
            case EIPermissionResult.GRANTED:
                granted = true;
                break;
            case EIPermissionResult.CANCELED:
                onPermissionCanceled();
                break;
            case EIPermissionResult.DENIED:
                onPermissionFailed();
                break;
        }
        if(granted) {
            openImageIntent();
        }
    }

    /**
     * Defaults to the global bus; overriding lets a subclass use another bus for the permission
     * round trip.
     */
    protected EventBus getPermissionBus(){
        return EventBus.getDefault();
    }

    private void openImageIntent() {

        Context c = EIApplication.getResourcesContext();
        Log.d("File provider package" + c.getPackageName());
        // The file is only named here, not created; the camera app writes the photo into it
        // through this Uri.
        outputFileUri = FileProvider.getUriForFile(c, c.getPackageName(), getNewImageFile());
        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = EIApplication.getApplication().getPackageManager();
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            //Adds the camera intent into a list
            final Intent intent = new Intent(captureIntent);
            // Each camera activity gets its own explicit copy of the capture intent carrying
            // EXTRA_OUTPUT, so it can be offered as a separate chooser entry.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);

            // Each camera package receives read/write access to the target Uri directly;
            // onActivityResult revokes these grants.
            c.grantUriPermission(packageName, outputFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        //Chooser for gallery of pictures
        Intent chooserIntent = Intent.createChooser(galleryIntent, null);
        //Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // The host fragment launches the chooser and routes the result back to this item's
        // onActivityResult.
        formFragment.requestStartActivityForResult(chooserIntent, IMAGE_PICKER_REQUEST_CODE, this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Revoked before the result code is checked, so grants are also cleared when the user
        // cancels.
        EIApplication.getResourcesContext().revokeUriPermission(outputFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IMAGE_PICKER_REQUEST_CODE) {
                boolean isCamera;
                if(data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = data.getData() == null;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                if (isCamera) {
                    selectedImageUri = outputFileUri;
                } else {
                    selectedImageUri = data.getData();
                }

                if(pickImageButton != null){
                    pickImageButton.setText(getModifyText());
                }
                if(deleteImageButton != null){
                    deleteImageButton.setVisibility(View.VISIBLE);
                }
                processSelectedUri();
            }
        } else {
                // Any non-OK result, including a plain cancel, reaches the listener as an error.
                // OK results with another request code are ignored.
                notifyErrorToListener(new Exception("No result from activity"));
        }
    }

    private void processSelectedUri() {
        try {
            // The Uri is replaced by the compressed copy. If compression fails this becomes null
            // and isEmpty reports true, though the buttons have already switched to the modify
            // state.
            selectedImageUri = compressBitmapAndUpdateUri(selectedImageUri);

            // show bitmap on the screen
            if (resultImageView != null) {
                // The drawable is reset before setImageURI loads the new file.
                resultImageView.setImageResource(R.drawable.transparent);
                resultImageView.setImageURI(selectedImageUri);
            }

        } catch (IOException e) {
            Log.e(e);
            notifyErrorToListener(e);
        }
    }

    private Uri compressBitmapAndUpdateUri(Uri imageUri) throws IOException {
        Uri newImageUri = null;
        FileOutputStream fos = null;
        ContentResolver resolver = EIApplication.getResourcesContext().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            try (InputStream in = resolver.openInputStream(imageUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // image size measured in pixels
            float inWidth  = options.outWidth  < options.outHeight? A4_WIDTH_INCHES * TARGET_DPI : A4_HEIGHT_INCHES * TARGET_DPI;
            float inHeight = options.outWidth  < options.outHeight? A4_HEIGHT_INCHES * TARGET_DPI : A4_WIDTH_INCHES * TARGET_DPI;

            // Determine how much to scale down the image
            int factor = 1;
            if (options.outWidth  > inWidth || options.outHeight > inHeight) {
                // Example: a 4000x3000 photo gives round(3000/1240.5)=2 and round(4000/1753.5)=2,
                // so factor 2 decodes to about 2000x1500. The decoder treats inSampleSize as a
                // power of two and rounds other values down, so 3 acts like 2.
                factor = Math.max(Math.round(options.outHeight / inHeight), Math.round(options.outWidth /  inWidth));
            }

            Log.d("Image dim : " + options.outWidth + "x" + options.outHeight);
            Log.d("Target image dim : " + inWidth + "x" + inHeight);
            Log.d("Bitmap sample size found : " +  factor);

            options.inSampleSize = factor;
            options.inJustDecodeBounds = false;
            // we create an appropriately scaled bitmap for us to use
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // Rotation runs after downsampling, so only the smaller bitmap is rotated.
            bitmap = changeOrientation(bitmap, imageUri);

            File file = getNewImageFile();
            // Unlike the capture target, this is a plain file Uri rather than a FileProvider one.
            newImageUri = Uri.fromFile(file); // return type
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_COMPRESSION, fos);
            bitmap.recycle();

        } catch (Exception e) {
            Log.e(e);
            notifyErrorToListener(e);

        } finally {
            try {
                if (fos != null ) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(e);
            }
        }

        return newImageUri;
    }

    private Bitmap changeOrientation(Bitmap bitmap, Uri imageUri) throws IOException {
        // Only the Uri's last path segment is used, resolved inside the scans directory. Camera
        // captures and setBase64Image files match because they were named there. Flip and
        // transpose orientations leave the bitmap unchanged.
        String path = new File(EIApplication.getResourcesContext().getFilesDir(), SCANS_PATH + imageUri.getLastPathSegment()).getPath();
        if (!new File(path).exists()) return bitmap; // a picked image outside SCANS_PATH has no EXIF to read here
        Log.d("Rotating file at " + path);
        ExifInterface ei = new ExifInterface(path);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
        }

        return bitmap;
    }

    private Bitmap changeOrientation(Bitmap bitmap, String uri) throws IOException {
        // Reads EXIF from the given path directly, with no existence check, and applies the same
        // rotation cases as the Uri overload.
        ExifInterface ei = new ExifInterface(uri);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
        }

        return bitmap;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int angle) throws IOException {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // Filtering is enabled for a smooth result. createBitmap may return the same instance, so
        // the original is recycled only when a new bitmap came back.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private void deleteResult() {
        if (selectedImageUri != null) {
            // The Uri is resolved to a file path through FileUtils, and only that file is deleted;
            // earlier files from the same pick, such as the raw camera capture, remain.
            final File file = new File(FileUtils.getPath(EIApplication.getResourcesContext(), selectedImageUri));
            file.delete();
            selectedImageUri = null;
            if(resultImageView != null){
                resultImageView.setImageResource(R.drawable.transparent);
            }
            if(pickImageButton != null){
                pickImageButton.setText(getAddText());
            }
            if(deleteImageButton != null){
                deleteImageButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the single CAMERA permission, in the CAMERA group and tagged with the runtime
     * subclass's canonical name, for actionCheckPermission.
     */
    protected ArrayList<EIPermission> getCameraPermission(){
        ArrayList<EIPermission> permissions = new ArrayList<>(1);
        ArrayList<String> permission = new ArrayList<>(1);
        permission.add(Manifest.permission.CAMERA);
        permissions.add(new EIPermission(
                getClass().getCanonicalName(),
                1,
                1,
                Manifest.permission_group.CAMERA,
                permission,
                null));
        return permissions;
    }

    /**
     * No-op hooks called from onEventMainThread for a DENIED or CANCELED result.
     */
    protected void onPermissionFailed(){}

    protected void onPermissionCanceled(){}

    /**
     * String resource ids for the pick button: add while empty, modify once an image is set.
     */
    public abstract int getAddText();
    public abstract int getModifyText();

    public interface EIImagePickerListener {
        /**
         * Called for errors from processing, from a non-OK activity result and from
         * setBase64Image.
         */
        public void onCaptureError(Exception e);
    }

    protected void close() {
        // Unregisters only when a permission result is still outstanding, since onEventMainThread
        // has already unregistered otherwise.
        if(isRegisterToPermissionBus && permissionBus != null) {
            permissionBus.unregister(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs close() before the superclass finalizer.
        close();
        super.finalize();
    }
}
