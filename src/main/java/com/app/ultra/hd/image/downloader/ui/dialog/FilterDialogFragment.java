/*
 * Shows a filter dialog with one of three radio groups (image type, color or size), chosen by a
 * dialog-type argument, and preselects the position passed in the arguments. onCreate reads the
 * arguments, onCreateView binds the views, and onViewCreated checks the stored positions and
 * attaches listeners, so the positions are fixed before any button is checked. While the dialog is
 * open, onCheckedChanged keeps each group's checked index in a field. Pressing OK hands all three
 * positions and the dialog type to the registered callback, then dismisses. Positions for the
 * groups that are not shown stay at 0.
 */
package com.app.ultra.hd.image.downloader.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.app.ultra.hd.image.downloader.R;
import com.app.ultra.hd.image.downloader.utils.CommonMethods;

public class FilterDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener{

    /**
     * Receives the result on OK; if none was set through setDialogResult, OK only dismisses the
     * dialog.
     */
    private OnMyDialogResult mDialogResult;

    private RadioGroup sizeTypeGrp,colorTypeGrp,imageTypeGrp;
    private Button applyFilter;
    /**
     * This field and the next two hold child indexes within their radio groups, not view ids, so 0
     * means the first button.
     */
    private int imageTypePos=0;
    private int sizeFilterPos=0;
    private int colorFilterPos=0;
    /**
     * 0 shows the type container, 1 the color container and 2 the size container; any other value
     * makes none of them visible here.
     */
    private int dialogType=0;
    private LinearLayout typeViewContainer,sizeViewContainer,colorViewContainer;

    public FilterDialogFragment() {
        // Required empty public constructor
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root= inflater.inflate(R.layout.filter_dialog_layout, container, false);

        sizeTypeGrp=root.findViewById(R.id.size_type_radio_grp);
        colorTypeGrp=root.findViewById(R.id.color_type_radio_grp);
        imageTypeGrp=root.findViewById(R.id.image_type_radio_grp);

        applyFilter=root.findViewById(R.id.ok_button);
        typeViewContainer=root.findViewById(R.id.type_view_container);
        sizeViewContainer=root.findViewById(R.id.size_view_container);
        colorViewContainer=root.findViewById(R.id.color_view_container);

        return root;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each stored position is used as a child index, so it must be below its group's child
        // count and name a RadioButton child.
        super.onViewCreated(view, savedInstanceState);
        ((RadioButton)colorTypeGrp.getChildAt(colorFilterPos)).setChecked(true);
        ((RadioButton)sizeTypeGrp.getChildAt(sizeFilterPos)).setChecked(true);
        ((RadioButton)imageTypeGrp.getChildAt(imageTypePos)).setChecked(true);
        // Listeners are attached after the preselection above, so those setChecked calls do not
        // run onCheckedChanged.
        colorTypeGrp.setOnCheckedChangeListener(this);
        sizeTypeGrp.setOnCheckedChangeListener(this);
        imageTypeGrp.setOnCheckedChangeListener(this);
        applyFilter.setOnClickListener(new OKListener());
        if(dialogType==0) {
            typeViewContainer.setVisibility(View.VISIBLE);
        }else if(dialogType==1){
            colorViewContainer.setVisibility(View.VISIBLE);
        }else if(dialogType==2){
            sizeViewContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogTheme);
        Bundle bundle=getArguments();
        if(bundle!=null){
            // Only the position that matches the dialog type is read; for example, dialogType 2
            // reads SIZE into sizeFilterPos, while type and color stay 0.
            dialogType=bundle.getInt(CommonMethods.DIALOG_TYPE,0);
            if(dialogType==0){
                imageTypePos=bundle.getInt(CommonMethods.TYPE,0);
            }else if(dialogType==2){
                sizeFilterPos=bundle.getInt(CommonMethods.SIZE,0);
            }else if(dialogType==1){
                colorFilterPos=bundle.getInt(CommonMethods.COLOR,0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // One listener serves all three groups, so the group's id chooses which field to update.
        switch (radioGroup.getId()) {
            case R.id.size_type_radio_grp:
                // The checked id is turned back into a child index; checking the third button
                // stores 2.
                sizeFilterPos = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
                break;
            case R.id.color_type_radio_grp:
                colorFilterPos = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
                break;
            case R.id.image_type_radio_grp:
                imageTypePos = radioGroup.indexOfChild(radioGroup.findViewById(checkedId));
                break;
        }
    }
    public void setDialogResult(OnMyDialogResult dialogResult){
        mDialogResult = dialogResult;
    }
    public interface OnMyDialogResult{
        /**
         * All three positions are passed even though the dialog shows only one group.
         */
        void finish(int typePos, int sizePos,int colorPos,int  dialogType);
    }

    private class OKListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mDialogResult != null)
                mDialogResult.finish(imageTypePos,sizeFilterPos,colorFilterPos,dialogType);
            dismiss();
        }
    }
}
