/*
 * Edits the server connection settings: address, port, group number, upload timeout and network
 * reconnect options. onCreate loads each stored string from the inherited preferences, falling
 * back to string resources, and shows it as both summary and edit text. onPreferenceChange checks
 * the address, port and group. For bad input it shows an alert dialog and returns false, so the
 * old value stays stored. Other keys are accepted unchecked, and every accepted change sets the
 * inherited reboot flag.
 */
package jp.co.cylano.ht.activity.logicactivity.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import jp.co.cylano.ht.activity.logicactivity.R;

public class SetComminication extends SetBaseActivity implements OnPreferenceChangeListener {
    private EditTextPreference address;
    private EditTextPreference port;
    /**
     * Built in code rather than looked up from the XML; its checked state comes from the keepAlive
     * key.
     */
    private CheckBoxPreference keepAliveCheck;
    private CheckBoxPreference aesCheck;
    private CheckBoxPreference sendAckCheck;
    private EditTextPreference htGroup;
    private EditTextPreference upload_timeout;
    me.preference.CheckBoxPreference net_work_open;
    private EditTextPreference net_work_time;
    /**
     * Dotted IPv4 with four parts, each 0 to 255, such as 10.0.0.1.
     */
    public String address_matcher = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
    /**
     * Host name of 3 to 255 characters with at least one dot, each label starting with a letter or
     * digit and at most 63 characters long.
     */
    public String domain_matcher = "^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+$";
    /**
     * Full IPv6 form: exactly eight colon-separated groups of one to four hex digits.
     */
    public String normal_ipv6_matcher = "^([0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$";
    /**
     * IPv6 with a single :: standing for omitted groups, e.g. fe80::1 or ::1.
     */
    public String compress_ipv6_matcher = "^(([0-9A-Fa-f]{1,4}(:[0-9A-Fa-f]{1,4})*)?)::((([0-9A-Fa-f]{1,4}:)*[0-9A-Fa-f]{1,4})?)$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.set_communication);
        address = (EditTextPreference) findPreference("address");//可以输入
        address.setOnPreferenceChangeListener(this);
        port = (EditTextPreference) findPreference("port");//可以输入
        port.setOnPreferenceChangeListener(this);
        keepAliveCheck = new CheckBoxPreference(this);
        keepAliveCheck.setOnPreferenceChangeListener(this);
        htGroup = (EditTextPreference) findPreference("ht_group");//可以输入
        htGroup.setOnPreferenceChangeListener(this);
        upload_timeout = (EditTextPreference) findPreference("upload_timeout");//可以输入
        upload_timeout.setOnPreferenceChangeListener(this);
        //address
        String ip = preferences.getString("address", this.getResources().getString(R.string.HywayServer_ip));//默认值为在./res/values/string文件中。
        address.setSummary(ip);
        address.setText(ip);//显示信息
        address.setOnPreferenceClickListener(this);
        //port
        String port_value = preferences.getString("port", this.getResources().getString(R.string.HywayServer_port));
        port.setSummary(port_value);
        port.setText(port_value);//显示信息
        port.setOnPreferenceClickListener(this);
        //group
        String gvalue = preferences.getString("ht_group", this.getResources().getString(R.string.htgroup));
        htGroup.setSummary(gvalue);
        htGroup.setText(gvalue);//显示信息
        htGroup.setOnPreferenceClickListener(this);
        //upload_time
        String upload_timeValue = preferences.getString("upload_timeout", this.getResources().getString(R.string.upload_timeout_default));
        upload_timeout.setSummary(upload_timeValue);
        upload_timeout.setText(upload_timeValue);//显示信息
        upload_timeout.setOnPreferenceClickListener(this);
        //server_type,keepAlive

        String type = preferences.getString("request_type", this.getResources().getString(R.string.socket_type));//默认值为在./res/values/string文件中。
        boolean keepAlive = preferences.getBoolean("keepAlive", Boolean.parseBoolean(this.getResources().getString(R.string.keepAlive)));
        keepAliveCheck.setChecked(keepAlive);
        // Keep-alive can only be changed when request_type is tcp, compared case-insensitively.
        // When nothing is stored, the socket type resource decides.
        if (!type.equalsIgnoreCase("tcp")) {
            keepAliveCheck.setEnabled(false);
        }
        //网络断开重连
        net_work_open = (me.preference.CheckBoxPreference) findPreference("net_work_open");
        net_work_open.setOnPreferenceChangeListener(this);
        net_work_time = (EditTextPreference) findPreference("net_work_time");//可以输入
        // The reconnect interval falls back to "10" here rather than to a resource string, and
        // only the summary is set from it.
        String net_work_time_value = preferences.getString("net_work_time", "10");
        net_work_time.setSummary(net_work_time_value);
        net_work_time.setOnPreferenceChangeListener(this);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == address) {
            String ip = newValue.toString();
            // Accepted when any one of the four patterns matches. For example "localhost" has no
            // dot and no colon, matches none of them, and is rejected, so the stored address is
            // unchanged.
            if (!ip.matches(address_matcher) && !ip.matches(domain_matcher) && !ip.matches(normal_ipv6_matcher) && !ip.matches(compress_ipv6_matcher)) {
                showAlterDialogNoResult(getResources().getString(R.string.alert_title), getResources().getString(R.string.ip_input_error));
                return false;
            }
            preference.setSummary(ip);
        } else if (preference == port) {
            String value = newValue.toString();
            // Empty text and text that is not a whole number are both rejected with the same
            // message.
            if ("".equals(value)) {
                showAlterDialogNoResult(getResources().getString(R.string.alert_title), getResources().getString(R.string.port_input_error));
                return false;
            }
            int portNumber;
            try {
                portNumber = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                showAlterDialogNoResult(getResources().getString(R.string.alert_title), getResources().getString(R.string.port_input_error));
                return false;
            }
            // The summary shows the parsed number, so "080" displays as 80, while the value
            // persisted on return is the raw "080".
            preference.setSummary("" + portNumber);
        } else if (preference == htGroup) {
            // Surrounding spaces are trimmed for the check and the summary, so " 42 " shows as 42.
            String value = newValue.toString().trim();
            if ("".equals(value)) {
                showAlterDialogNoResult(getResources().getString(R.string.alert_title), getResources().getString(R.string.group_input_error));
                return false;
            }
            int groupNumber;
            try {
                groupNumber = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // Non-numeric text becomes -1, so it falls into the range rejection below; only 0
                // to 9999 passes.
                groupNumber = -1;
            }
            if (groupNumber < 0 || groupNumber > 9999) {
                showAlterDialogNoResult(getResources().getString(R.string.alert_title), getResources().getString(R.string.group_input_error));
                return false;
            }
            preference.setSummary(value);
        } else if (preference == upload_timeout) {
            preference.setSummary(newValue.toString());
        } else if (preference == upload_timeout) {
            preference.setSummary(newValue.toString());
        } else if (preference == net_work_time) {
            preference.setSummary(newValue.toString());
        }

        // Reached only by accepted changes, including the reconnect checkbox, which has no branch
        // of its own.
        reboot = true;
        return true;

    }


}
