package ru.ag.a24htv;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's main screens.
 */
public class Basic24htvActivity extends AppCompatActivity {
}
