/*
 * Lets the user name the room of a mesh node being added, either by typing a custom name or by
 * choosing one entry from a string array shown in a NumberPicker, and then stores that name.
 * onCreateView binds the views, and onResume loads the saved MAC-to-room JSON array from shared
 * preferences and attaches the listeners. Next checks the chosen name, writes it into
 * AddMeshNodeActivity.mOtherHttpMeshInfo, replaces or appends that node's entry in the array,
 * saves the array and moves on to SetupDoneFragment. setCustomRoom and setRoomChoices keep the two
 * radio buttons exclusive, clear the other input and toggle the picker panel. oldApIndex is shared
 * state: isSameAP sets it and saveMeshMacLocationPair reads it, so isSameAP must run first.
 */
package crop.computer.askey.askeymeshwifi.addMeshNode;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.cloudAccountSetting.Helper.SharedPreferencesData;
import crop.computer.askey.askeymeshwifi.helper.HideKeyboardHelper;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetOtherMeshNodeLocationFragment extends Fragment {
    private static final String TAG = "LOG_TAG_" + SetOtherMeshNodeLocationFragment.class.getSimpleName();
    private LinearLayout lvGrayPart, lvPicker;
    private NumberPicker roomChoicesPicker;
    private ImageButton ibtnNext;
    private EditText edtCustomRoom;
    private TextView tvRoomChoices;
    private String[] roomChoices;
    private String selectedRoom;
    private RadioButton rbtnCustomRoom, rbtnRoomChoices;
    private TextView subtitle, toolbarTitle;
    private String choiceText;
    private int oldApIndex;
    private JSONArray meshMacLocationPairJsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_set_location, container, false);
        roomChoices = getResources().getStringArray(R.array.fragment_rename_room_selections);
        ibtnNext = view.findViewById(R.id.ibtn_next);
        edtCustomRoom = view.findViewById(R.id.edt_custom_room);
        tvRoomChoices = view.findViewById(R.id.tv_room_choices);
        lvPicker = view.findViewById(R.id.lv_picker);
        roomChoicesPicker = view.findViewById(R.id.numberPicker1);
        rbtnCustomRoom = view.findViewById(R.id.rbtn_custom_room);
        rbtnRoomChoices = view.findViewById(R.id.rbtn_room_choices);
        HideKeyboardHelper.setupUI(getActivity(), view.findViewById(R.id.fragment_set_location));
        lvGrayPart = view.findViewById(R.id.lv_grayPart);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf").replaceFonts((ViewGroup) this.getView());
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), edtCustomRoom, "Light");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), tvRoomChoices, "Light");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The array is reloaded on every resume so it reflects the latest saved pairs, and the
        // listeners are attached here rather than in onCreateView.
        initMeshMacLocationPairJsonArray();
        setListener();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        HideKeyboardHelper.hideSoftKeyboard(getActivity());
    }

    /**
     * A missing key yields an empty array; if the stored string is not valid JSON, the exception
     * is printed and the field keeps whatever it held before.
     */
    private void initMeshMacLocationPairJsonArray() {
        if (SharedPreferencesData.getLocalKeyData(getActivity().getApplication(), "Mac_Name_Pair_Key") != null) {
            String meshMacLocationPairString = SharedPreferencesData.getLocalKeyData(getActivity().getApplication(), "Mac_Name_Pair_Key");
            try {
                meshMacLocationPairJsonArray = new JSONArray(meshMacLocationPairString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            meshMacLocationPairJsonArray = new JSONArray();
        }
    }

    /**
     * The order of steps keeps one entry per node: the old entry is removed, then a fresh one with
     * the current location is appended, so the node moves to the end. For example, [A, B, C] with
     * node B becomes [A, C] and then [A, C, B'].
     */
    private void saveMeshMacLocationPair() {
        if (isSameAP()) {
            meshMacLocationPairJsonArray.remove(oldApIndex);
        }
        createNewApObject();
        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), "Mac_Name_Pair_Key", meshMacLocationPairJsonArray.toString());

        // Besides the array, each of the node's three MAC strings is stored as its own key mapped
        // straight to the room name.
        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), AddMeshNodeActivity.mOtherHttpMeshInfo.getMlanMac(), AddMeshNodeActivity.mOtherHttpMeshInfo.getLocation());
        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), AddMeshNodeActivity.mOtherHttpMeshInfo.getM2GMac(), AddMeshNodeActivity.mOtherHttpMeshInfo.getLocation());
        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), AddMeshNodeActivity.mOtherHttpMeshInfo.getM5GMac(), AddMeshNodeActivity.mOtherHttpMeshInfo.getLocation());
    }

    /**
     * Scans every entry for a matching meshLanMac and records its index; the loop does not break,
     * so with several matches the last one wins. An entry without meshLanMac throws, is printed
     * and is skipped. An empty array returns false and leaves oldApIndex unchanged.
     */
    private boolean isSameAP() {
        boolean isSame = false;
        for (int i = 0; i < meshMacLocationPairJsonArray.length(); i++) {
            try {
                if (meshMacLocationPairJsonArray.getJSONObject(i).getString("meshLanMac").equals(AddMeshNodeActivity.mOtherHttpMeshInfo.getMlanMac())) {
                    isSame = true;
                    oldApIndex = i;
                    LOG.d(TAG, "isSameAP :" + oldApIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSame;
    }

    /**
     * A JSONException from put is only printed, so the object is still appended even if it is
     * incomplete.
     */
    private void createNewApObject() {
        JSONObject apObject = new JSONObject();
        try {
            apObject.put("meshLanMac", AddMeshNodeActivity.mOtherHttpMeshInfo.getMlanMac());
            apObject.put("mesh2GMac", AddMeshNodeActivity.mOtherHttpMeshInfo.getM2GMac());
            apObject.put("mesh5GMac", AddMeshNodeActivity.mOtherHttpMeshInfo.getM5GMac());
            apObject.put("room", AddMeshNodeActivity.mOtherHttpMeshInfo.getLocation());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        meshMacLocationPairJsonArray.put(apObject);
    }

    private void setListener() {
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name comes from whichever mode's radio button is checked, with surrounding
                // whitespace trimmed.
                if (rbtnCustomRoom.isChecked()) {
                    selectedRoom = edtCustomRoom.getText().toString().trim();
                } else {
                    selectedRoom = tvRoomChoices.getText().toString().trim();
                }
                // matches() needs the whole string to fit, so the name must be 2 to 12 characters
                // drawn from letters, digits, whitespace and a few punctuation marks. "Living
                // Room" (11 characters) passes, while "A" fails on length and "Kitchen #2" fails
                // on '#'.
                if (!isValidData("[_a-zA-Z0-9-'\\s+]{2,12}", selectedRoom)) {
                    Toast.makeText(v.getContext(), R.string.inValid_mesh_name, Toast.LENGTH_SHORT).show();
                } else {
                    // The location must be set before saving, because saveMeshMacLocationPair and
                    // createNewApObject read it back through getLocation.
                    AddMeshNodeActivity.mOtherHttpMeshInfo.setLocation(selectedRoom);
                    saveMeshMacLocationPair();
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_another_mesh_node, new SetupDoneFragment());
                }
            }
        });

        rbtnCustomRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setCustomRoom();
                }
            }
        });

        // Returning false lets the EditText still handle the touch (focus, cursor) after the
        // switch to custom mode.
        edtCustomRoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                setCustomRoom();
                return false;
            }
        });

        edtCustomRoom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The non-short-circuit & evaluates both sides, and it warns only when the text is
                // invalid and has at least 2 characters, so a single typed character raises no
                // toast. Text longer than 12 characters is cut to 12 with the cursor at the end;
                // setText re-enters this method. Typing "Living Room 1" (13) gives "Living Room ",
                // which is valid, so there is no second toast.
                if (!isValidData("[_a-zA-Z0-9-'\\s+]{2,12}", edtCustomRoom.getText().toString()) & edtCustomRoom.getText().toString().length() > 1) {
                    Toast.makeText(getContext(), R.string.inValid_mesh_name, Toast.LENGTH_SHORT).show();

                    int max_length = 12;
                    if (edtCustomRoom.getText().toString().length() > max_length) {
                        String trimed_string = edtCustomRoom.getText().toString().substring(0, max_length);
                        edtCustomRoom.setText(trimed_string);
                        edtCustomRoom.setSelection(trimed_string.length());
                    }
                }

            }
        });

        rbtnRoomChoices.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setRoomChoices();
                }
            }
        });

        // Returning false lets the touch continue to the view after the switch to picker mode.
        tvRoomChoices.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setRoomChoices();
                return false;
            }
        });

    }

    private boolean isValidData(String regex, String editString) {
        return editString.matches(regex);
    }

    /**
     * Clearing tvRoomChoices means that a later switch back to picker mode refills it from the
     * picker's current value through setFirstItem.
     */
    private void setCustomRoom() {
        rbtnCustomRoom.setChecked(true);
        rbtnRoomChoices.setChecked(false);
        tvRoomChoices.setText("");
        edtCustomRoom.setCursorVisible(true);
        dismissRoomChoicesPicker();
    }

    /**
     * Clearing edtCustomRoom fires the TextWatcher with empty text, which is under 2 characters,
     * so no toast appears. The keyboard is hidden because the picker takes the input.
     */
    private void setRoomChoices() {
        rbtnCustomRoom.setChecked(false);
        rbtnRoomChoices.setChecked(true);
        edtCustomRoom.setText("");
        HideKeyboardHelper.hideSoftKeyboard(getActivity());
        setRoomChoicesPicker();
        showRoomChoicesPicker();
        edtCustomRoom.setCursorVisible(false);
    }

    /**
     * Next is hidden while the picker is open, so the user must close it by tapping the gray area
     * before confirming.
     */
    private void showRoomChoicesPicker() {
        lvPicker.setVisibility(View.VISIBLE);
        ibtnNext.setVisibility(View.INVISIBLE);
    }

    private void dismissRoomChoicesPicker() {
        lvPicker.setVisibility(View.INVISIBLE);
        ibtnNext.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the picker on each switch to picker mode. The 0..length-1 range matches the indexes
     * of choices, and FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from taking
     * focus and opening the keyboard.
     */
    private void setRoomChoicesPicker() {
        final String[] choices = getResources().getStringArray(R.array.fragment_rename_room_selections);
        roomChoicesPicker.setMinValue(0);
        roomChoicesPicker.setMaxValue(choices.length - 1);
        roomChoicesPicker.setDisplayedValues(choices);
        roomChoicesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setFirstItem(choices);

        //For setting picker value
        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal stays within 0..length-1 because of the min and max set above, so the
                // index lookup cannot overflow.
                choiceText = choices[newVal];
                tvRoomChoices.setText(choiceText);
            }
        };
        roomChoicesPicker.setOnValueChangedListener(valueChangeListener);
        setLvGrayPart();
    }

    private void setFirstItem(String[] choices) {
        // The picker keeps its value between rounds, so this shows the last chosen entry; the
        // first time the value is 0, which shows the first entry. A choice is therefore shown even
        // if the user never scrolls.
        choiceText = choices[roomChoicesPicker.getValue()];
        tvRoomChoices.setText(choiceText);
    }

    /**
     * Tapping the gray area closes the picker and shows Next again, while the chosen text stays in
     * tvRoomChoices.
     */
    private void setLvGrayPart() {
        lvGrayPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRoomChoicesPicker();
            }
        });
    }

}
