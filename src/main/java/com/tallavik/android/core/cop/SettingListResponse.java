/*
 * Parses a settings-list reply into a list of Setting objects. Parse registers android.sax
 * listeners for SettingsList, then Setting, and the Name, Path, Data and UpdateTimestamp children
 * of each Setting. As the document is walked, the child listeners fill one shared Setting and the
 * end listener copies it into m_settings. GetSettings returns null until Parse runs, and each
 * Parse starts a new list.
 */
package com.tallavik.android.core.cop;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.tallavik.android.core.Setting;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class SettingListResponse extends CopResponse {
    /**
     * Constructor
     */
    public SettingListResponse() {
    }

    /**
     * Get Parsed settings
     */
    public List<Setting> GetSettings() {
        return m_settings;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void Parse(RootElement root) {
        m_settings = new ArrayList<Setting>();

        Element settingList = root.getChild("SettingsList");
        Element setting = settingList.getChild("Setting");
        // One mutable Setting is filled by the child listeners and copied at each end tag. It is
        // reset to default values at each start tag, so a missing child leaves its default value.
        final Setting current = new Setting();
        // Never written to; it serves only as the source of default field values when current is
        // reset.
        final Setting blank = new Setting();

        setting.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                current.Name = blank.Name;
                current.Path = blank.Path;
                current.DataUrl = blank.DataUrl;
                current.Timestamp = blank.Timestamp;
            }
        });

        setting.setEndElementListener(new EndElementListener() {
            public void end() {
                // A new Setting built from current is added rather than current itself, because
                // current is rewritten for the next element. The children's end listeners fire
                // before this one, so all four fields are set by then.
                m_settings.add(new Setting(current));
            }
        });

        setting.getChild("Name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                current.Name = body;
            }
        });

        setting.getChild("Path").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                current.Path = body;
            }
        });

        setting.getChild("Data").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The Data text is kept as the setting's DataUrl.
                current.DataUrl = body;
            }
        });

        setting.getChild("UpdateTimestamp").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // A body that is not a long, such as 12a, is caught and printed, and Timestamp
                    // keeps the default restored by the start listener.
                    current.Timestamp = Long.parseLong(body);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    private List<Setting> m_settings;
}
