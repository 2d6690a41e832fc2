/*
 * Acts as a launcher that lets a Unity player activity start only once the external storage write
 * permission is held. onCreate shows a blank black full-screen view, then either starts
 * UnityPlayerActivity at once or asks for the permission with
 * MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE. The answer arrives in onRequestPermissionsResult,
 * which starts the Unity activity on a grant and otherwise shows one of two dialogs whose text
 * LoadTranscriptDatas picks by the device language. A plain denial lets the user ask again, while
 * a never-ask-again denial sends the user to this app's system settings and ends the activity.
 * GetSimCountryIso is a separate helper that reads the SIM country code.
 */
package plugin.evilfactory.neople.co.kr.evilfactorynative;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, or Android throws;
        // keep this call ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen mode hides the status bar, so the placeholder below covers the whole display
        // while the permission prompt or a dialog is pending.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This empty black layout is the only content of the activity and stays behind the system
        // permission prompt and the dialogs.
        LinearLayout llayout = new LinearLayout(this);
        llayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.setBackgroundColor(Color.BLACK);
        setContentView(llayout);

        // 메인 액티비티에서 권한 확인에 관한정도를 수기로 구현.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous: the system prompt appears over the black view, and the
            // result comes back through onRequestPermissionsResult with the same request code.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            // 권한 있으면 바로 언리티 액티비티 시작
            Intent intent = new Intent(MainActivity.this, UnityPlayerActivity.class);
            // Only this branch and the grant branch in onRequestPermissionsResult start the Unity
            // activity, so the game never launches without the permission.
            startActivity(intent);
        }
    }





    /**
     * TelephonyManager reports the SIM provider's ISO 3166-1 country code in lowercase, for
     * example "kr"; Android returns an empty string when no SIM country is available.
     */
    public String  GetSimCountryIso(){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }



    /**
     * Any value works as long as the two requestPermissions calls and the switch case below use
     * this same constant.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results for any other request code match no case and are ignored.
        switch (requestCode) {
            // This case is reached both from the first request in onCreate and from the retry in
            // the rationale dialog, so each denial comes back here.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(MainActivity.this, UnityPlayerActivity.class);
                    startActivity(intent);
                } else {
                    // The language name is asked for in English so it can be compared with the
                    // fixed English names in LoadTranscriptDatas whatever the device language is;
                    // for example, a ja_JP locale gives "Japanese".
                    String language = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);


                    // 사용자가 금지 or 더이상 물어보지 않습니다 ( Deny , Never ask Again)

                    boolean mCheck = ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // The strings are loaded once, before the branch, so both dialogs read the
                    // same seven-slot array: slots 0 and 1 for the denied case, 2 and 3 for
                    // never-ask-again, and 4 for the button label.
                    String[] transcriptDatas = LoadTranscriptDatas(language);
                    //mCheck가 true 면 그냥 denied, false 면 Never ask
                    if (mCheck) {
                        // denied 일때 처리할 내용
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The denied dialog offers only a positive button, so the user can either
                        // retry the request or cancel, which closes the app.
                        builder.setTitle(transcriptDatas[0])
                                .setMessage(transcriptDatas[1])
                                .setPositiveButton(transcriptDatas[4],
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Asking again loops back into
                                                // onRequestPermissionsResult, so a user who denies
                                                // again sees this dialog once more, or the settings
                                                // dialog if they also chose never-ask-again.
                                                ActivityCompat.requestPermissions(MainActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                            }
                                        })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        // The back key or a tap outside ends the activity rather
                                        // than leaving it on the blank view.
                                        finish();
                                    }
                                });
                        // The dialog is shown over the black view and the method returns at once;
                        // from here on, the listeners decide what happens.
                        builder.create().show();

                    } else {
//                    neveraskagain 일때 처리할 내용
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // This branch uses slots 2 and 3, which tell the user the permission must
                        // be granted from the app settings screen and that the game will end.
                        builder.setTitle(transcriptDatas[2]).setMessage(transcriptDatas[3])
                                .setPositiveButton(transcriptDatas[4], new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The intent opens the system app-details screen for this
                                        // package; the "package" scheme with getPackageName()
                                        // builds a URI such as
                                        // package:plugin.evilfactory.neople.co.kr.evilfactorynative.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        // This activity is finished right after the settings
                                        // screen opens, so returning from settings does not resume
                                        // it; a later launch runs onCreate again and checks the
                                        // permission anew.
                                        finish();
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling this dialog ends the activity as well, since
                                        // without the permission there is nothing further to show.
                                        finish();
                                    }
                                });
                        builder.create().show();
                    }
                }
            }
        }
    }

    /**
     * Returns seven localized strings chosen by an English language display name, and leaves the
     * English defaults in place for any language it does not list.
     */
    public String[] LoadTranscriptDatas(String language){
        // These English defaults fill all seven slots first, and each language branch below only
        // overwrites existing slots, so the array always has length 7; slots 5 and 6 hold a
        // low-storage title and message.
        String[] outputDatas = new String[] { "Permission Required","Allow After the End to read and modify external storage on your device? If you do not approve, you will not be able to play the game.","Cannot Proceed","External storage authorization is required to play After the End. External storage access rights can be granted from the App Settings screen. The game will end.","OK",
                "Not enough disk space",
                "Insufficient space to save progress data on the device.\nPlease try again after making more space."
        };



        // Matching is an exact, case-sensitive equals against English display names, so a name
        // such as "Dutch" matches no branch and gets the English text.
        if (language.equals("Korean"))
        {
            outputDatas[0] = "권한 필요";
            outputDatas[1] = "게임 리소스를 사용하기 위해 외부 저장소를 읽고 수정할 수 있도록 허용하는 권한이 필요합니다." +
                    "이를 승인하지 않으면 게임을 실행 할 수 없습니다.";

            outputDatas[2] = "진행 불가";
            outputDatas[3] = "외부 저장소에 접근을 허용해야 After The End를 플레이 하실 수 있습니다." +
                    " 외부 저장소 접근 권한은 앱 설정 화면에서 부여할 수 있습니다. 게임이 종료 됩니다.";
            outputDatas[4] = "확인";
            outputDatas[5] = "저장공간 부족";
            outputDatas[6] = "기기에 진행 내용을 저장할 공간이 부족합니다.\n공간 확보 후 " +
                            " 다시 시도해 주시기 바랍니다.";

        }

        else if(language.equals("Japanese"))
        {

            outputDatas[0] = "権限が必要です。";
            outputDatas[1] = "ゲームを遊ぶためには、SDカードの読み取りと修正を許可する権限が必要です。これに同意しない場合、ゲームプレイできません。";

            outputDatas[2] = "プレイできません。";
            outputDatas[3] = "SDカードへのアクセスを許可するとアフター・ジ・エンドをプレイできるようになります。SDカードのアクセス権設定はアプリの設定画面でできます。ゲームを終了します。";
            outputDatas[4] = "はい";
            outputDatas[5] = "ディスク・スペースの不足";
            outputDatas[6] = "デバイスに進行状況を保存する容量が不足しています。\n容量を空けてから再度お試しください。";


        }

        else if(language.equals("Chinese"))
        {
            // Chinese is split by the locale's script name, or by its country when it names no
            // script (zh_CN, zh_TW); when neither tells "Simplified" or "Traditional", the English
            // defaults stay. The parameter is reused here only for this check.
            language = Locale.getDefault().getDisplayScript(Locale.ENGLISH);
            // The script name is empty when the locale has no script subtag, which is the usual
            // case for locales such as zh_CN or zh_TW.
            if (language.isEmpty()) {
                String country = Locale.getDefault().getCountry();
                // The country code picks the script: zh_TW, zh_HK or zh_MO gives "Traditional",
                // zh_CN or zh_SG gives "Simplified", and any other country gives an empty string,
                // which matches neither branch below and keeps the English defaults.
                language = country.matches("TW|HK|MO") ? "Traditional" : country.matches("CN|SG") ? "Simplified" : "";
            }
            // contains is used instead of equals so that a script display name that includes
            // "Simplified" alongside other words still matches; Traditional is checked in the same
            // way.
            if(language.contains("Simplified"))
            {
                outputDatas[0] = "需要权限";
                outputDatas[1] = "需要权限";
                outputDatas[2] = "无法继续";
                outputDatas[3] = "必须同意访问外部存储器，才能进行After The End游戏。外部存储器的访问权限可以在应用设置画面激活。游戏即将结束。";
                outputDatas[4] = "确定";
                outputDatas[5] = "没有足够的磁盘空间";
                outputDatas[6] = "设备中用于保存进行内容的空间不足。\n请确保空间后重试。";


            }
            else if(language.contains("Traditional"))
            {
                outputDatas[0] = "需要權限";
                outputDatas[1] = "需要權限";
                outputDatas[2] = "不可進行";
                outputDatas[3] = "必須允許用外部儲存裝置讀取，才能進行After The End。可在應用程式設定畫面中賦予外部儲存裝置讀取權限。遊戲結束。";
                outputDatas[4] = "确定";
                outputDatas[5] = "沒有足夠的磁盤空間";
                outputDatas[6] = "機器上儲存進行內容的空間不足。\n請確保空間後再次嘗試。";


            }

        }

        else if(language.equals("Russian"))
        {

            outputDatas[0] = "Требуется разрешение";
            outputDatas[1] = "Разрешить игре After the End считывать и изменять данные на внешнем устройстве хранения? Не дав такого разрешения, вы не сможете играть в игру.";

            outputDatas[2] = "Не удается продолжить";
            outputDatas[3] = "Чтобы играть в After the End, нужно разрешить доступ к внешнему устройству хранения. Право доступа к внешнему устройству хранения можно предоставить на экране «Настройки приложений». Игра будет прекращена.";
            outputDatas[4] = "OK";
            outputDatas[5] = "Не достаточно места на диске";
            outputDatas[6] = "Недостаточно места для сохранения данных о ходе работы на устройстве.\nПожалуйста, попробуйте еще раз после того, как сделать больше места";

        }
        else if(language.equals("German"))
        {
            outputDatas[0] = "Genehmigung erforderlich";
            outputDatas[1] = "After the End erlauben, auf den externen Speicher auf deinem Gerät zuzugreifen? Falls du nicht zustimmst, kannst du das Spiel nicht spielen.";
            outputDatas[2] = "Fortfahren nicht möglich";
            outputDatas[3] = "Autorisierung für externen Speicher ist erforderlich, um After the End zu spielen. Zugriffsrechte auf externen Speicher können im Einstellungsbildschirm der App gewährt werden. Das Spiel endet.";
            outputDatas[4] = "OK";
            outputDatas[5] = "Nicht genügend Speicherplatz";
            outputDatas[6] = "Nicht genug Speicherplatz auf dem Gerät vorhanden.\nBitte sorge für mehr Platz und versuche es erneut.";

        }
        else if(language.equals("Spanish"))
        {
            outputDatas[0] = "Permiso requerido";
            outputDatas[1] = "¿Permitir a Después del final modificar el almacenamiento externo de tu dispositivo? Si no aceptas, no podrás jugar.";
            outputDatas[2] = "No es posible continuar";
            outputDatas[3] = "Necesitas autorizar el almacenamiento externo para jugar Después del final. Puedes aprobar el permiso de acceso al almacenamiento externo en la pantalla de configuración de las apps. El juego terminará.";            outputDatas[4] = "OK";
            outputDatas[5] = "No hay suficiente espacio en el disco";
            outputDatas[6] = "Espacio insuficiente para guardar el progreso en el dispositivo.\nLibera espacio e inténtalo de nuevo.";

        }
        else if(language.equals("French"))
        {
            outputDatas[0] = "Autorisation requise";
            outputDatas[1] = "Autoriser Au-delà de la fin à accéder et à modifier le périphérique de stockage externe de votre appareil\u00a0? Dans le cas contraire, vous ne pourrez pas jouer.";
            outputDatas[2] = "Impossible de poursuivre";
            outputDatas[3] = "L'autorisation relative au stockage externe est nécessaire pour jouer à Au-delà de la fin. Les droits d'accès peuvent être accordés depuis le gestionnaire d'applications. Le jeu va se fermer.";
            outputDatas[4] = "OK";
            outputDatas[5] = "Pas assez d'espace disque";
            outputDatas[6] = "Espace insuffisant pour sauvegarder la progression.\nRéessayez après avoir libéré de l'espace.";

        }
        else if(language.equals("Italian"))
        {

            outputDatas[0] = "Autorizzazione richiesta";
            outputDatas[1] = "Vuoi permettere ad After the End di leggere e modificare la memoria esterna del dispositivo? Se rifiuti, non potrai giocare.";
            outputDatas[2] = "Impossibile procedere";
            outputDatas[3] = "Per giocare ad After the End, è necessario autorizzare l'uso della memoria esterna. Puoi farlo dalla schermata delle impostazioni dell'app. Il gioco sarà terminato.";            outputDatas[4] = "OK";
            outputDatas[5] = "Non c'è abbastanza spazio sul disco";
            outputDatas[6] = "Spazio insufficiente sul dispositivo per salvare i progressi.\nRiprova dopo aver liberato dello spazio.";

        }
        else if(language.equals("Portuguese"))
        {

            outputDatas[0] = "Permissão exigida";
            outputDatas[1] = "Permitir que After the End leia e modifique o armazenamento externo do seu dispositivo? Se você não aprovar, não será possível jogar.";
            outputDatas[2] = "Não é possível prosseguir";
            outputDatas[3] = "A autorização do armazenamento externo é exigida para jogar After the End. Os direitos de acesso ao armazenamento externo podem ser concedidos na tela de Configurações do Aplicativo. O jogo será encerrado.";
            outputDatas[4] = "OK";
            outputDatas[5] = "Espaço insuficiente em disco";
            outputDatas[6] = "Espaço insuficiente para salvar o progresso no dispositivo.\nTente novamente após criar espaço suficiente.";

        }
        else if(language.equals("Turkish"))
        {

            outputDatas[0] = "İzin Gerekli";
            outputDatas[1] = "Yaşamdan Sonra'nın cihazınızdaki harici belleği okumasına ve değiştirmesine izin verilsin mi? Onaylamazsanız, oyunu oynayamayacaksınız.";
            outputDatas[2] = "İşlem Sürdürülemiyor";
            outputDatas[3] = "Yaşamdan Sonra'yı oynamak için harici bellek yetkilendirmesi gerekir. Harici bellek erişim hakları Uygulama Ayarları ekranından edinilebilir. Oyun sonlanacak.";
            outputDatas[4] = "OK";
            outputDatas[5] = "Yeterli disk alanı yok";
            outputDatas[6] = "Cihazdaki ilerleme verilerini kaydetmek için yetersiz alan.\nLütfen daha fazla yer açtıktan sonra tekrar deneyin.";

        }
        else if(language.equals("Arabic"))
        {

            outputDatas[0] = "يتطلب إذن دخول";
            outputDatas[1] = "هل تسمح للعبة ما بعد النهاية بقراءة وتعديل التخزين الخارجي على جهازك؟  في حال عدم الموافقة، لن تستطيع لعب اللعبة.";
            outputDatas[2] = "لا يمكن المتابعة";
            outputDatas[3] = "يتطلب تشغيل لعبة ما بعد النهاية السماح بالوصول إلى التخزين الخارجي.  يمكنك منح إذن الدخول للتخزين الخارجي من خلال شاشة إعدادات التطبيق. ستنتهي اللعبة.";
            outputDatas[4] = "حسنا";
            outputDatas[5] = "مساحة غير كافيه في القرص";
            outputDatas[6] = "مساحة كافية لحفظ البيانات التقدم على الجهاز. يرجى المحاولة مرة أخرى بعد إجراء المزيد من المساحة.";

        }


        // The caller indexes slots 0 to 4 directly, which is why every path returns the full
        // seven-element array rather than a shorter one.
        return outputDatas;

    }


}
