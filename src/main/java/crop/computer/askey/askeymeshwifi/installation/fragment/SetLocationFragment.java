/*
 * Lets the user name the room where the current mesh access point sits, either by typing a custom
 * name or by picking from a preset list on a wheel picker, then saves the name and moves on to the
 * Wi-Fi settings page. Two radio buttons switch between the modes. setCustomRoom and
 * setRoomChoices each clear the other mode's value, so the Next handler reads only one source. On
 * Next the name is validated and written into the shared mesh info held by
 * FirstAccessPointActivity. It is then saved to shared preferences twice: as a JSON list of
 * MAC-to-room records, and as one key for each MAC.
 */
package crop.computer.askey.askeymeshwifi.installation.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import crop.computer.askey.askeymeshwifi.installation.activity.FirstAccessPointActivity;
import crop.computer.askey.askeymeshwifi.utility.FunctionModel;
import crop.computer.askey.askeymeshwifi.utility.LOG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetLocationFragment extends Fragment {

    private static final String TAG = "LOG_TAG_" + SetLocationFragment.class.getSimpleName();
    private NumberPicker roomChoicesPicker;
    private RadioButton rbtnCustomRoom, rbtnRoomChoices;
    private EditText edtCustomRoom;
    private TextView tvRoomChoices, subtitle, toolbarTitle;
    private LinearLayout lvPicker, lvGrayPart;
    private ImageButton ibtnNext;
    /**
     * Label of the picker's current item, mirrored into tvRoomChoices.
     */
    private String choiceText;
    /**
     * Trimmed name taken from whichever mode is checked when Next is tapped.
     */
    private String selectedRoom;
    /**
     * Records of meshLanMac, mesh2GMac, mesh5GMac and room, loaded from and written back to the
     * "Mac_Name_Pair_Key" preference as JSON text.
     */
    private JSONArray meshMacLocationPairJsonArray;
    /**
     * Position of the record that shares the current LAN MAC; meaningful only right after isSameAP
     * has returned true.
     */
    private int oldApIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_location, container, false);
        HideKeyboardHelper.setupUI(getActivity(), view.findViewById(R.id.fragment_set_location));
        ibtnNext = view.findViewById(R.id.ibtn_next);
        edtCustomRoom = view.findViewById(R.id.edt_custom_room);
        tvRoomChoices = view.findViewById(R.id.tv_room_choices);
        lvPicker = view.findViewById(R.id.lv_picker);
        roomChoicesPicker = view.findViewById(R.id.numberPicker1);
        rbtnCustomRoom = view.findViewById(R.id.rbtn_custom_room);
        rbtnRoomChoices = view.findViewById(R.id.rbtn_room_choices);
        lvGrayPart = view.findViewById(R.id.lv_grayPart);
        subtitle = view.findViewById(R.id.subtitle);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        Log.d("check flow ", "SetLocationFragment onCreate");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextFontHelper helper = new TextFontHelper(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        helper.replaceFonts((ViewGroup) this.getView());

        // Runs after the bulk font replacement, so these two views end up with their own weights.
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), toolbarTitle, "Medium");
        TextFontHelper.setSpecialFonts(getActivity().getAssets(), subtitle, "Light");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded each time the page resumes, so the list matches what is stored at that moment
        // and not a copy from an earlier visit.
        initMeshMacLocationPairJsonArray();
        setListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        HideKeyboardHelper.hideSoftKeyboard(getActivity());
    }

    private void initMeshMacLocationPairJsonArray() {
        // A missing key starts an empty list; stored text is parsed as a whole.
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
     * Replaces rather than duplicates: a record with the same LAN MAC is removed before the new
     * one is appended, so that AP ends up last. For example, with [A(Kitchen), B], renaming A to
     * Office gives [B] and then [B, A(Office)]. The location must already be set on mHttpMeshInfo,
     * because every saved value reads it from there.
     */
    private void saveMeshMacLocationPair() {
        if (isSameAP()) {
            meshMacLocationPairJsonArray.remove(oldApIndex);
        }
        createNewApObject();
        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), "Mac_Name_Pair_Key", this.meshMacLocationPairJsonArray.toString());
        // Besides the list, each of the three MACs is also saved as its own key whose value is the
        // room name.
        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), FirstAccessPointActivity.mHttpMeshInfo.getMlanMac(), FirstAccessPointActivity.mHttpMeshInfo.getLocation());
        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), FirstAccessPointActivity.mHttpMeshInfo.getM2GMac(), FirstAccessPointActivity.mHttpMeshInfo.getLocation());
        SharedPreferencesData.saveKeyAndData(getActivity().getApplication(), FirstAccessPointActivity.mHttpMeshInfo.getM5GMac(), FirstAccessPointActivity.mHttpMeshInfo.getLocation());
    }

    private void createNewApObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("meshLanMac", FirstAccessPointActivity.mHttpMeshInfo.getMlanMac());
            jsonObject.put("mesh2GMac", FirstAccessPointActivity.mHttpMeshInfo.getM2GMac());
            jsonObject.put("mesh5GMac", FirstAccessPointActivity.mHttpMeshInfo.getM5GMac());
            jsonObject.put("room", FirstAccessPointActivity.mHttpMeshInfo.getLocation());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        meshMacLocationPairJsonArray.put(jsonObject);
    }

    /**
     * Scans the whole list without stopping. If several records share the LAN MAC, oldApIndex ends
     * at the last one, and only that record is removed by the caller. A record without meshLanMac
     * throws, is logged and is skipped.
     */
    private boolean isSameAP() {
        boolean isSame = false;
        for (int i = 0; i < meshMacLocationPairJsonArray.length(); i++) {
            try {
                if (meshMacLocationPairJsonArray.getJSONObject(i).getString("meshLanMac").equals(FirstAccessPointActivity.mHttpMeshInfo.getMlanMac())) {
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

    private void setListener() {
        // nextPage
        ibtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboardHelper.hideSoftKeyboard(getActivity());
                // The radio state picks the source. The other field was already cleared when the
                // mode switched.
                if (rbtnCustomRoom.isChecked()) {
                    selectedRoom = edtCustomRoom.getText().toString().trim();
                } else {
                    selectedRoom = tvRoomChoices.getText().toString().trim();
                }
                LOG.d("XXX", "selectedRoom: " + selectedRoom);

                // String.matches needs the whole trimmed name to fit: 2 to 12 characters, each
                // from the class. "Living Room" (11 characters, letters and a space) passes; "A"
                // fails on length.
                if (!isValidData("[_a-zA-Z0-9-'\\s+]{2,12}", selectedRoom)) {
                    Toast.makeText(v.getContext(), R.string.inValid_mesh_name, Toast.LENGTH_SHORT).show();
                } else {
                    // Set before saving, because saveMeshMacLocationPair and createNewApObject
                    // both read the location from mHttpMeshInfo.
                    FirstAccessPointActivity.mHttpMeshInfo.setLocation(selectedRoom);
                    saveMeshMacLocationPair();

                    LOG.d("XXX", "111: ");
                    FunctionModel.goToPage((AppCompatActivity) getActivity(), R.id.activity_fragment_container, new ModifyWiFiSettingFragment());
                    LOG.d("XXX", "222: ");
                }

            }
        });

        rbtnCustomRoom.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only on the change to checked, so the uncheck caused by setRoomChoices is
                // ignored.
                if (isChecked) {
                    LOG.d("_LOG", "RadioButton Custom !!");
                    setCustomRoom();
                }

            }
        });

        edtCustomRoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                LOG.d(TAG, "edtCustomRoom onTouch !!");
                setCustomRoom();
                // Returning false lets the EditText still take focus and place the cursor.
                return false;
            }
        });


        edtCustomRoom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns only once at least two characters are typed, so the first keystroke of a
                // name is not flagged. The single & evaluates both sides, which gives the same
                // result here.
                if (!isValidData("[_a-zA-Z0-9-'\\s+]{2,12}", edtCustomRoom.getText().toString()) & edtCustomRoom.getText().toString().length() > 1) {
                    Toast.makeText(getContext(), R.string.inValid_mesh_name, Toast.LENGTH_SHORT).show();
                    // Trim names longer than the allowed 12 characters
                    if (edtCustomRoom.getText().toString().length() > 12) {
                        String shortenedName = edtCustomRoom.getText().toString().substring(0, 12);
                        LOG.d(TAG, "wrongName :" + shortenedName);
                        // setText fires afterTextChanged again with the 12-character text. It is
                        // no longer over 12, so the cut does not repeat, although a disallowed
                        // character still shows the toast again. For example, typing a 13th
                        // character into "LivingRoom12" cuts the text back to "LivingRoom12".
                        edtCustomRoom.setText(shortenedName);
                        // Puts the cursor back at the end of the shortened text.
                        edtCustomRoom.setSelection(shortenedName.length());
                    }
                }
            }
        });

        rbtnRoomChoices.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LOG.d("_LOG", "RadioButton RoomChoices !!");
                    setRoomChoices();
                }
            }
        });

        tvRoomChoices.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setRoomChoices();
                // Returning false lets the touch go on to the view's normal handling.
                return false;
            }
        });

    }

    private boolean isValidData(String specRegExp, String data) {
        return data.matches(specRegExp);

    }

    private void setCustomRoom() {
        // If the radio was unchecked, setChecked fires its listener, which re-enters this method
        // once. That second pass finds it already checked and repeats the same steps.
        rbtnCustomRoom.setChecked(true);
        rbtnRoomChoices.setChecked(false);
        // Cleared so the picker's last label is not left showing while custom mode is active.
        tvRoomChoices.setText("");
        edtCustomRoom.setCursorVisible(true);
        dismissRoomChoicesPicker();
    }

    private void setRoomChoices() {
        rbtnCustomRoom.setChecked(false);
        rbtnRoomChoices.setChecked(true);
        // Clearing fires afterTextChanged with empty text, which is under two characters and so
        // raises no warning.
        edtCustomRoom.setText("");
        HideKeyboardHelper.hideSoftKeyboard(getActivity());
        setRoomChoicesPicker();
        showRoomChoicesPicker();
        edtCustomRoom.setCursorVisible(false);
    }

    private void showRoomChoicesPicker() {
        lvPicker.setVisibility(LinearLayout.VISIBLE);
        // Next stays hidden while the wheel is up. It comes back when the picker is dismissed by a
        // tap on the gray area or by a switch to custom mode.
        ibtnNext.setVisibility(LinearLayout.INVISIBLE);
    }

    private void dismissRoomChoicesPicker() {
        lvPicker.setVisibility(LinearLayout.INVISIBLE);
        ibtnNext.setVisibility(LinearLayout.VISIBLE);
    }

    private void setRoomChoicesPicker() {
        final String roomNames[] = getResources().getStringArray(R.array.fragment_rename_room_selections);

        roomChoicesPicker.setMinValue(0);
        // The range 0 to length-1 makes each picker value an index into roomNames, which
        // onValueChange relies on.
        roomChoicesPicker.setMaxValue(roomNames.length - 1);
        roomChoicesPicker.setDisplayedValues(roomNames);
        // Blocks focus on the picker's inner text field, so the wheel can be scrolled but not
        // typed into.
        roomChoicesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Fills the label right away; otherwise it would stay empty until the wheel moves.
        setFirstItem(roomNames);

        NumberPicker.OnValueChangeListener myValChangedListener = new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                choiceText = roomNames[newVal];
                tvRoomChoices.setText(choiceText);
            }
        };

        roomChoicesPicker.setOnValueChangedListener(myValChangedListener);

        setLvGrayPart();


    }

    private void setFirstItem(String roomNames[]) {
        // The picker keeps its value between openings, so reopening shows the earlier pick. On the
        // first opening the value is the minimum, 0, which gives the first name.
        choiceText = roomNames[roomChoicesPicker.getValue()];
        tvRoomChoices.setText(choiceText);
    }

    private void setLvGrayPart() {
        // A tap on the shaded area outside the wheel closes it and brings Next back.
        lvGrayPart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissRoomChoicesPicker();
            }
        });
    }


}
