/*
 * Lets the player pick a gallery photo and switch whether it is applied, using static state on
 * TitleActivity. On creation it previews the saved photo, or "noimage" when that file is missing,
 * built with half the screen width. It also sets the apply button's image from isApplyPhoto. The
 * apply button flips and saves that flag, and the choice button opens a picker whose result
 * replaces and saves choosingPhotoName and refreshes the preview. Each time the fragment pauses,
 * TitleActivity.loadPhoto runs.
 */
package chom.channyu.waffle.puzzle15;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FileChoiceDialog extends DialogFragment{
    TitleActivity titleActivity;

    ImageView choosingImg;
    ImageButton applyButton;
    Dialog dialog;


    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a TitleActivity, or the cast throws ClassCastException.
        titleActivity = (TitleActivity) getActivity();

        RelativeLayout myView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_file_choice, null);

        choosingImg = (ImageView)myView.findViewById(R.id.choosing_photo);
        ImageButton buttonChoice = (ImageButton)myView.findViewById(R.id.button_choice);
        applyButton = (ImageButton)myView.findViewById(R.id.button_apply);

        // When fileExistChecker rejects the saved path, "noimage" is passed instead. On a
        // 1080-pixel-wide screen the width argument is 540.0f.
        if(!titleActivity.fileExistChecker(TitleActivity.choosingPhotoName)) TitleActivity.choosingImgBmp = titleActivity.createBitmap2
                ("noimage", (float) (TitleActivity.screenWidth / 2.0));
        else TitleActivity.choosingImgBmp = titleActivity.createBitmap2
                (TitleActivity.choosingPhotoName, (float) (TitleActivity.screenWidth / 2.0));

        choosingImg.setImageBitmap(TitleActivity.choosingImgBmp);
        // Setting the button image from the flag on each creation keeps it in step with the stored
        // choice.
        if(!TitleActivity.isApplyPhoto){
            applyButton.setBackground(getResources().getDrawable(R.drawable.button_notapply));
        }else {applyButton.setBackground(getResources().getDrawable(R.drawable.button_apply));}

        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GameMusic.playButtonClick1();
                // saveApplyState runs after the flag has flipped, so it runs with the new state.
                if(TitleActivity.isApplyPhoto) {
                    applyButton.setBackground(getResources().getDrawable(R.drawable.button_notapply));
                    TitleActivity.isApplyPhoto = false;
                }else {applyButton.setBackground(getResources().getDrawable(R.drawable.button_apply));
                    TitleActivity.isApplyPhoto = true;}
                TitleActivity.saveApplyState(titleActivity, TitleActivity.fileIsApply);
            }
        });

        buttonChoice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starting the picker from the fragment, not the activity, delivers the result to
                // this fragment's onActivityResult.
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, TitleActivity.FILE_CHOICE_CODE);
            }
        });


        // A plain Dialog is used. requestFeature must come before setContentView or the window
        // throws. The transparent background lets the inflated layout supply the whole look.
        dialog = new Dialog(titleActivity);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(myView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * onPause also runs when the picker activity covers the screen, so loadPhoto is triggered then
     * as well as when the dialog closes. If loadPhoto throws IllegalThreadStateException, the
     * activity's dialog field is dismissed and the trace is printed.
     */
    public void onPause() {
        super.onPause();
        try {
            titleActivity.loadPhoto();
        } catch(IllegalThreadStateException e) {
            titleActivity.dialog.dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for this request code with data is handled. A cancelled pick
        // leaves the name, the saved file and the preview unchanged.
        if (requestCode == TitleActivity.FILE_CHOICE_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Viewに選択されたAndroid内に保管されている画像を表示する
            Uri photo = data.getData();
            try {
                // The name is saved before the bitmap is built. If a later step throws
                // NullPointerException, the new name is kept but the preview still shows the
                // previous image.
                TitleActivity.choosingPhotoName = TitleActivity.getPath(titleActivity, photo);
                TitleActivity.savePhotoName(titleActivity,TitleActivity.fileApplyPhotoName);
                TitleActivity.choosingImgBmp = titleActivity.createBitmap2
                        (TitleActivity.choosingPhotoName, (float) (TitleActivity.screenWidth / 2.0));
                choosingImg.setImageBitmap(TitleActivity.choosingImgBmp);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

}
