/*
 * Activity that packet choices open with a packet_id int extra.
 */
package ru.ag.a24htv;

import androidx.appcompat.app.AppCompatActivity;

public class PacketActivity extends AppCompatActivity {
}
