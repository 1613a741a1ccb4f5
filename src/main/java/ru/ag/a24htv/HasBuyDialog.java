package ru.ag.a24htv;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;

/**
 * A screen that can offer packets for sale and ask for the parental PIN.
 */
public interface HasBuyDialog {
    void showDialog(ArrayList<Packet> available, String string_price, int cost);

    void showParentalDialog(int i);

    void showParentalDialog(Channel channel);

    void showParentalDialog(Program.Episode episode);

    void showParentalDialog(UserProfile profile);

    void showParentalDialog(Video.Episode episode);
}
