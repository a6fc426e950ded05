/*
 * Holds one usage report: video id, CPU and GPU strings, client time, game name, an action and
 * sub-action pair and a list of string parameters, mapped through annotations to the "ReportData"
 * table. ReportManager builds instances to post them and rebuilds its resend calls from rows read
 * back from the table.
 */
package com.tencent.qqgamemi.report;

import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;

import java.util.Arrays;
import java.util.List;

@Table(name = "ReportData", version = 3)
public class ReportData {

    public static final String VIDEOID = "videoId";
    public static final String GPU = "gpu";
    public static final String CPU = "cpu";
    public static final String Client_Time = "client_time";
    public static final String Game_Name = "game_name";
    public static final String ACTION = "action";
    public static final String SUB_ACTION = "sub_action";
    public static final String PARAMS = "params";

    @Id(strategy = 3)
    public long id;

    @Column(name = VIDEOID)
    public String videoId;
    @Column(name = GPU)
    public String gpu;
    @Column(name = CPU)
    public String cpu;
    /**
     * Seconds rather than milliseconds: ReportManager divides System.currentTimeMillis() by 1000
     * before storing it here.
     */
    @Column(name = Client_Time)
    public Long client_time;
    @Column(name = Game_Name)
    public String game_name;
    @Column(name = ACTION)
    public String action;
    @Column(name = SUB_ACTION)
    public String sub_action;
    /**
     * Each element is one report argument already turned into a string; ReportManager drops null
     * arguments before building this list.
     */
    @Column(name = PARAMS)
    public List<String> params;

    /**
     * Stores every argument by reference, so the params list is the caller's own list, not a copy.
     */
    public ReportData(String videoId, String gpu, String cpu, Long client_time, String game_name,
                      String action, String sub_action, List<String> params) {
        this.videoId = videoId;
        this.gpu = gpu;
        this.cpu = cpu;
        this.client_time = client_time;
        this.game_name = game_name;
        this.action = action;
        this.sub_action = sub_action;
        this.params = params;
    }

    /**
     * Leaves every field at its default: null for the objects and 0 for id.
     */
    public ReportData() {
    }

    @Override
    public String toString() {
        // Only with non-null params does the text include the device fields, time, game name and
        // values; otherwise it shows just videoId, action and sub_action.
        if (params != null) {
            return "ReportData{" +
                    "videoId='" + videoId + '\'' +
                    ", action='" + action + '\'' +
                    ", sub_action='" + sub_action + '\'' +
                    ", gpu='" + gpu + '\'' +
                    ", cpu='" + cpu + '\'' +
                    ", client_time='" + client_time + '\'' +
                    ", game_name='" + game_name + '\'' +
                    ", values='" + Arrays.toString(params.toArray()) + '\'' +
                    '}';
        } else {
            return "ReportData{" +
                    "videoId='" + videoId + '\'' +
                    ", action='" + action + '\'' +
                    ", sub_action='" + sub_action + '\''+
                    '}';
        }

    }
}
