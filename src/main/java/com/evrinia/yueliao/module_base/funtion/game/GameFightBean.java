/*
 * Records one match as a game name, a time and a list of RecordUser entries, and lets it pass
 * between Android components as a Parcelable. Only fightDatetime and gameName travel through the
 * Parcel, written and read in the same order. An instance rebuilt through CREATOR therefore has
 * recordUsers null.
 */
package com.evrinia.yueliao.module_base.funtion.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameFightBean implements Parcelable {

        String gameName;
        /**
         * Never written to or read from a Parcel; set it again after unparceling if it is needed.
         */
        List<RecordUser> recordUsers;
        long fightDatetime;

        public GameFightBean() {}

        /**
         * Reads the long first and the String second, matching writeToParcel. Changing the order
         * on one side only would misread the Parcel and break the rebuilt object.
         */
        protected GameFightBean(Parcel in) {
                fightDatetime = in.readLong();
                gameName = in.readString();
        }

        /**
         * Android looks up this static field by name to rebuild instances; newArray returns an
         * array of null slots for the caller to fill.
         */
        public static final Creator<GameFightBean> CREATOR = new Creator<GameFightBean>() {
                @Override
                public GameFightBean createFromParcel(Parcel in) {
                        return new GameFightBean(in);
                }

                @Override
                public GameFightBean[] newArray(int size) {
                        return new GameFightBean[size];
                }
        };

        public long getFightDatetime() {
                return fightDatetime;
        }

        public void setFightDatetime(long fightDatetime) {
                this.fightDatetime = fightDatetime;
        }

        public String getGameName() {
                return gameName;
        }

        public void setGameName(String gameName) {
                this.gameName = gameName;
        }

        public List<RecordUser> getRecordUsers() {
                return recordUsers;
        }

        public void setRecordUsers(List<RecordUser> recordUsers) {
                this.recordUsers = recordUsers;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
                // Any field added here needs a matching read, at the same position, in the Parcel
                // constructor.
                parcel.writeLong(fightDatetime);
                parcel.writeString(gameName);
        }

        @Override
        public int describeContents() {
                // Zero because no file descriptors are written into the Parcel.
                return 0;
        }

        /**
         * Non-static and not Parcelable, so each RecordUser needs an enclosing GameFightBean
         * instance and is left out of parceling.
         */
        public class RecordUser{
                String userHeadPortrait;
                String userNickName;
                long birthdayTime;
                int sex;
                String userId;

                public long getBirthdayTime() {
                        return birthdayTime;
                }

                public void setBirthdayTime(long birthdayTime) {
                        this.birthdayTime = birthdayTime;
                }

                public int getSex() {
                        return sex;
                }

                public void setSex(int sex) {
                        this.sex = sex;
                }

                public String getUserHeadPortrait() {
                        return userHeadPortrait;
                }

                public void setUserHeadPortrait(String userHeadPortrait) {
                        this.userHeadPortrait = userHeadPortrait;
                }

                public String getUserId() {
                        return userId;
                }

                public void setUserId(String userId) {
                        this.userId = userId;
                }

                public String getUserNickName() {
                        return userNickName;
                }

                public void setUserNickName(String userNickName) {
                        this.userNickName = userNickName;
                }
        }
}
