package com.daltanor.commonuicomponents;

public final class R {
  private R() {}

  public static final class attr {
    public static final int dot_color = 2130969076;
    public static final int dot_count = 2130969077;
    public static final int dot_progress_radius = 2130969078;
    public static final int dot_radius = 2130969079;
    public static final int ler_emptyDes = 2130969408;
    public static final int ler_emptyIcon = 2130969409;
    public static final int ler_emptyText = 2130969410;
    public static final int ler_errorIcon = 2130969411;
    public static final int ler_errorText = 2130969412;
    public static final int rb_color = 2130969734;
    public static final int rb_duration = 2130969735;
    public static final int rb_radius = 2130969736;
    public static final int rb_rippleAmount = 2130969737;
    public static final int rb_scale = 2130969738;
    public static final int rb_strokeWidth = 2130969739;
    public static final int rb_type = 2130969740;
    public static final int rp_background = 2130969786;
    public static final int rp_progress = 2130969787;
    public static final int rp_progress_bg = 2130969788;
    public static final int rv_color = 2130969789;
    public static final int rv_duration = 2130969790;
    public static final int rv_radius = 2130969791;
    public static final int rv_scale = 2130969792;
    public static final int rv_strokeWidth = 2130969793;
    public static final int rv_type = 2130969794;

    private attr() {}
  }
  public static final class color {
    public static final int colorAccent=2131099770;

    public static final int colorControlHighlight = 2131099771;
    public static final int colorDarkJungle_22 = 2131099773;
    public static final int colorDarkJungle_26 = 2131099774;
    public static final int colorDavyGray=2131099775;

    public static final int colorLimeGreen=2131099777;
    public static final int colorMediumJungle_2c = 2131099779;
    public static final int colorOnyx = 2131099780;
    public static final int colorPersianRed=2131099782;
    public static final int colorPrimary = 2131099783;
    public static final int colorPrimaryDark = 2131099784;
    public static final int colorPrincetonOrange=2131099786;

    public static final int colorTaupeGray = 2131099787;
    public static final int colorTaupeGray_93 = 2131099788;
    public static final int colorTransparent = 2131099789;
    public static final int colorWaterSpot=2131099790;

    public static final int colorWhite=2131099791;
    public static final int colorWhite26 = 2131099792;
    public static final int colorWhite5 = 2131099793;
    public static final int colorWhite_282729 = 2131099794;
    public static final int color_bottom_sheet_divider = 2131099796;

    public static final int color_ff282729 = 2131099798;
    public static final int ripple_color=2131100561;

    private color() {}
  }
  public static final class dimen {
    public static final int _100dp=2131165185;
    public static final int _100sp=2131165186;
    public static final int _101dp=2131165187;
    public static final int _102dp=2131165188;
    public static final int _103dp=2131165189;
    public static final int _104dp=2131165190;
    public static final int _105dp=2131165191;
    public static final int _106dp=2131165192;
    public static final int _107dp=2131165193;
    public static final int _108dp=2131165194;
    public static final int _109dp=2131165195;
    public static final int _10dp=2131165196;
    /** 10sp
     */
    public static final int _10sp=2131165197;
    public static final int _110dp=2131165198;
    public static final int _111dp=2131165199;
    public static final int _112dp=2131165200;
    public static final int _113dp=2131165201;
    public static final int _114dp=2131165202;
    public static final int _115dp=2131165203;
    public static final int _116dp=2131165204;
    public static final int _117dp=2131165205;
    public static final int _118dp=2131165206;
    public static final int _119dp=2131165207;
    public static final int _11dp=2131165208;
    /** 11sp
     */
    public static final int _11sp=2131165209;
    public static final int _120dp=2131165210;
    public static final int _121dp=2131165211;
    public static final int _122dp=2131165212;
    public static final int _123dp=2131165213;
    public static final int _124dp=2131165214;
    public static final int _125dp=2131165215;
    public static final int _126dp=2131165216;
    public static final int _127dp=2131165217;
    public static final int _128dp=2131165218;
    public static final int _129dp=2131165219;
    public static final int _12dp=2131165220;
    /** 12sp
     */
    public static final int _12sp=2131165221;
    public static final int _130dp=2131165222;
    public static final int _131dp=2131165223;
    public static final int _132dp=2131165224;
    public static final int _133dp=2131165225;
    public static final int _134dp=2131165226;
    public static final int _135dp=2131165227;
    public static final int _136dp=2131165228;
    public static final int _137dp=2131165229;
    public static final int _138dp=2131165230;
    public static final int _139dp=2131165231;
    public static final int _13dp=2131165232;
    /** 13sp
     */
    public static final int _13sp=2131165233;
    public static final int _140dp=2131165234;
    public static final int _141dp=2131165235;
    public static final int _142dp=2131165236;
    public static final int _143dp=2131165237;
    public static final int _144dp=2131165238;
    public static final int _145dp=2131165239;
    public static final int _146dp=2131165240;
    public static final int _147dp=2131165241;
    public static final int _148dp=2131165242;
    public static final int _149dp=2131165243;
    public static final int _14dp=2131165244;
    /** 14sp
     */
    public static final int _14sp=2131165245;
    public static final int _150dp=2131165246;
    public static final int _151dp=2131165247;
    public static final int _152dp=2131165248;
    public static final int _153dp=2131165249;
    public static final int _154dp=2131165250;
    public static final int _155dp=2131165251;
    public static final int _156dp=2131165252;
    public static final int _157dp=2131165253;
    public static final int _158dp=2131165254;
    public static final int _159dp=2131165255;
    public static final int _15dp=2131165256;
    /** 15sp
     */
    public static final int _15sp=2131165257;
    public static final int _160dp=2131165258;
    public static final int _161dp=2131165259;
    public static final int _162dp=2131165260;
    public static final int _163dp=2131165261;
    public static final int _164dp=2131165262;
    public static final int _165dp=2131165263;
    public static final int _166dp=2131165264;
    public static final int _167dp=2131165265;
    public static final int _168dp=2131165266;
    public static final int _169dp=2131165267;
    public static final int _16dp=2131165268;
    /** 16sp
     */
    public static final int _16sp=2131165269;
    public static final int _170dp=2131165270;
    public static final int _171dp=2131165271;
    public static final int _172dp=2131165272;
    public static final int _173dp=2131165273;
    public static final int _174dp=2131165274;
    public static final int _175dp=2131165275;
    public static final int _176dp=2131165276;
    public static final int _177dp=2131165277;
    public static final int _178dp=2131165278;
    public static final int _179dp=2131165279;
    public static final int _17dp=2131165280;
    /** 17sp
     */
    public static final int _17sp=2131165281;
    public static final int _180dp=2131165282;
    public static final int _181dp=2131165283;
    public static final int _182dp=2131165284;
    public static final int _183dp=2131165285;
    public static final int _184dp=2131165286;
    public static final int _185dp=2131165287;
    public static final int _186dp=2131165288;
    public static final int _187dp=2131165289;
    public static final int _188dp=2131165290;
    public static final int _189dp=2131165291;
    public static final int _18dp=2131165292;
    /** 18sp
     */
    public static final int _18sp=2131165293;
    public static final int _190dp=2131165294;
    public static final int _191dp=2131165295;
    public static final int _192dp=2131165296;
    public static final int _193dp=2131165297;
    public static final int _194dp=2131165298;
    public static final int _195dp=2131165299;
    public static final int _196dp=2131165300;
    public static final int _197dp=2131165301;
    public static final int _198dp=2131165302;
    public static final int _199dp=2131165303;
    public static final int _19dp=2131165304;
    /** 19sp
     */
    public static final int _19sp=2131165305;
    public static final int _1dp=2131165306;
    /** 1sp
     */
    public static final int _1sp=2131165307;
    public static final int _200dp=2131165308;
    public static final int _201dp=2131165309;
    public static final int _202dp=2131165310;
    public static final int _203dp=2131165311;
    public static final int _204dp=2131165312;
    public static final int _205dp=2131165313;
    public static final int _206dp=2131165314;
    public static final int _207dp=2131165315;
    public static final int _208dp=2131165316;
    public static final int _209dp=2131165317;
    public static final int _20dp=2131165318;
    /** 20sp
     */
    public static final int _20sp=2131165319;
    public static final int _210dp=2131165320;
    public static final int _211dp=2131165321;
    public static final int _212dp=2131165322;
    public static final int _213dp=2131165323;
    public static final int _214dp=2131165324;
    public static final int _215dp=2131165325;
    public static final int _216dp=2131165326;
    public static final int _217dp=2131165327;
    public static final int _218dp=2131165328;
    public static final int _219dp=2131165329;
    public static final int _21dp=2131165330;
    /** 21sp
     */
    public static final int _21sp=2131165331;
    public static final int _220dp=2131165332;
    public static final int _221dp=2131165333;
    public static final int _222dp=2131165334;
    public static final int _223dp=2131165335;
    public static final int _224dp=2131165336;
    public static final int _225dp=2131165337;
    public static final int _226dp=2131165338;
    public static final int _227dp=2131165339;
    public static final int _228dp=2131165340;
    public static final int _229dp=2131165341;
    public static final int _22dp=2131165342;
    /** 22sp
     */
    public static final int _22sp=2131165343;
    public static final int _230dp=2131165344;
    public static final int _231dp=2131165345;
    public static final int _232dp=2131165346;
    public static final int _233dp=2131165347;
    public static final int _234dp=2131165348;
    public static final int _235dp=2131165349;
    public static final int _236dp=2131165350;
    public static final int _237dp=2131165351;
    public static final int _238dp=2131165352;
    public static final int _239dp=2131165353;
    public static final int _23dp=2131165354;
    /** 23sp
     */
    public static final int _23sp=2131165355;
    public static final int _240dp=2131165356;
    public static final int _241dp=2131165357;
    public static final int _242dp=2131165358;
    public static final int _243dp=2131165359;
    public static final int _244dp=2131165360;
    public static final int _245dp=2131165361;
    public static final int _246dp=2131165362;
    public static final int _247dp=2131165363;
    public static final int _248dp=2131165364;
    public static final int _249dp=2131165365;
    public static final int _24dp=2131165366;
    /** 24sp
     */
    public static final int _24sp=2131165367;
    public static final int _250dp=2131165368;
    public static final int _251dp=2131165369;
    public static final int _252dp=2131165370;
    public static final int _253dp=2131165371;
    public static final int _254dp=2131165372;
    public static final int _255dp=2131165373;
    public static final int _256dp=2131165374;
    public static final int _257dp=2131165375;
    public static final int _258dp=2131165376;
    public static final int _259dp=2131165377;
    public static final int _25dp=2131165378;
    /** 25sp
     */
    public static final int _25sp=2131165379;
    public static final int _260dp=2131165380;
    public static final int _261dp=2131165381;
    public static final int _262dp=2131165382;
    public static final int _263dp=2131165383;
    public static final int _264dp=2131165384;
    public static final int _265dp=2131165385;
    public static final int _266dp=2131165386;
    public static final int _267dp=2131165387;
    public static final int _268dp=2131165388;
    public static final int _269dp=2131165389;
    public static final int _26dp=2131165390;
    /** 26sp
     */
    public static final int _26sp=2131165391;
    public static final int _270dp=2131165392;
    public static final int _271dp=2131165393;
    public static final int _272dp=2131165394;
    public static final int _273dp=2131165395;
    public static final int _274dp=2131165396;
    public static final int _275dp=2131165397;
    public static final int _276dp=2131165398;
    public static final int _277dp=2131165399;
    public static final int _278dp=2131165400;
    public static final int _279dp=2131165401;
    public static final int _27dp=2131165402;
    /** 27sp
     */
    public static final int _27sp=2131165403;
    public static final int _280dp=2131165404;
    public static final int _281dp=2131165405;
    public static final int _282dp=2131165406;
    public static final int _283dp=2131165407;
    public static final int _284dp=2131165408;
    public static final int _285dp=2131165409;
    public static final int _286dp=2131165410;
    public static final int _287dp=2131165411;
    public static final int _288dp=2131165412;
    public static final int _289dp=2131165413;
    public static final int _28dp=2131165414;
    /** 28sp
     */
    public static final int _28sp=2131165415;
    public static final int _290dp=2131165416;
    public static final int _291dp=2131165417;
    public static final int _292dp=2131165418;
    public static final int _293dp=2131165419;
    public static final int _294dp=2131165420;
    public static final int _295dp=2131165421;
    public static final int _296dp=2131165422;
    public static final int _297dp=2131165423;
    public static final int _298dp=2131165424;
    public static final int _299dp=2131165425;
    public static final int _29dp=2131165426;
    /** 29sp
     */
    public static final int _29sp=2131165427;
    public static final int _2dp=2131165428;
    /** 2sp
     */
    public static final int _2sp=2131165429;
    public static final int _300dp=2131165430;
    public static final int _301dp=2131165431;
    public static final int _302dp=2131165432;
    public static final int _303dp=2131165433;
    public static final int _304dp=2131165434;
    public static final int _305dp=2131165435;
    public static final int _306dp=2131165436;
    public static final int _307dp=2131165437;
    public static final int _308dp=2131165438;
    public static final int _309dp=2131165439;
    public static final int _30dp=2131165440;
    /** 30sp
     */
    public static final int _30sp=2131165441;
    public static final int _310dp=2131165442;
    public static final int _311dp=2131165443;
    public static final int _312dp=2131165444;
    public static final int _313dp=2131165445;
    public static final int _314dp=2131165446;
    public static final int _315dp=2131165447;
    public static final int _316dp=2131165448;
    public static final int _317dp=2131165449;
    public static final int _318dp=2131165450;
    public static final int _319dp=2131165451;
    public static final int _31dp=2131165452;
    /** 31sp
     */
    public static final int _31sp=2131165453;
    public static final int _320dp=2131165454;
    public static final int _321dp=2131165455;
    public static final int _322dp=2131165456;
    public static final int _323dp=2131165457;
    public static final int _324dp=2131165458;
    public static final int _325dp=2131165459;
    public static final int _326dp=2131165460;
    public static final int _327dp=2131165461;
    public static final int _328dp=2131165462;
    public static final int _329dp=2131165463;
    public static final int _32dp=2131165464;
    /** 32sp
     */
    public static final int _32sp=2131165465;
    public static final int _330dp=2131165466;
    public static final int _331dp=2131165467;
    public static final int _332dp=2131165468;
    public static final int _333dp=2131165469;
    public static final int _334dp=2131165470;
    public static final int _335dp=2131165471;
    public static final int _336dp=2131165472;
    public static final int _337dp=2131165473;
    public static final int _338dp=2131165474;
    public static final int _339dp=2131165475;
    public static final int _33dp=2131165476;
    /** 33sp
     */
    public static final int _33sp=2131165477;
    public static final int _340dp=2131165478;
    public static final int _341dp=2131165479;
    public static final int _342dp=2131165480;
    public static final int _343dp=2131165481;
    public static final int _344dp=2131165482;
    public static final int _345dp=2131165483;
    public static final int _346dp=2131165484;
    public static final int _347dp=2131165485;
    public static final int _348dp=2131165486;
    public static final int _349dp=2131165487;
    public static final int _34dp=2131165488;
    /** 34sp
     */
    public static final int _34sp=2131165489;
    public static final int _350dp=2131165490;
    public static final int _351dp=2131165491;
    public static final int _352dp=2131165492;
    public static final int _353dp=2131165493;
    public static final int _354dp=2131165494;
    public static final int _355dp=2131165495;
    public static final int _356dp=2131165496;
    public static final int _357dp=2131165497;
    public static final int _358dp=2131165498;
    public static final int _359dp=2131165499;
    public static final int _35dp=2131165500;
    /** 35sp
     */
    public static final int _35sp=2131165501;
    public static final int _360dp=2131165502;
    public static final int _361dp=2131165503;
    public static final int _362dp=2131165504;
    public static final int _363dp=2131165505;
    public static final int _364dp=2131165506;
    public static final int _365dp=2131165507;
    public static final int _366dp=2131165508;
    public static final int _367dp=2131165509;
    public static final int _368dp=2131165510;
    public static final int _369dp=2131165511;
    public static final int _36dp=2131165512;
    /** 36sp
     */
    public static final int _36sp=2131165513;
    public static final int _370dp=2131165514;
    public static final int _371dp=2131165515;
    public static final int _372dp=2131165516;
    public static final int _373dp=2131165517;
    public static final int _374dp=2131165518;
    public static final int _375dp=2131165519;
    public static final int _376dp=2131165520;
    public static final int _377dp=2131165521;
    public static final int _378dp=2131165522;
    public static final int _379dp=2131165523;
    public static final int _37dp=2131165524;
    /** 37sp
     */
    public static final int _37sp=2131165525;
    public static final int _380dp=2131165526;
    public static final int _381dp=2131165527;
    public static final int _382dp=2131165528;
    public static final int _383dp=2131165529;
    public static final int _384dp=2131165530;
    public static final int _385dp=2131165531;
    public static final int _386dp=2131165532;
    public static final int _387dp=2131165533;
    public static final int _388dp=2131165534;
    public static final int _389dp=2131165535;
    public static final int _38dp=2131165536;
    /** 38sp
     */
    public static final int _38sp=2131165537;
    public static final int _390dp=2131165538;
    public static final int _391dp=2131165539;
    public static final int _392dp=2131165540;
    public static final int _393dp=2131165541;
    public static final int _394dp=2131165542;
    public static final int _395dp=2131165543;
    public static final int _396dp=2131165544;
    public static final int _397dp=2131165545;
    public static final int _398dp=2131165546;
    public static final int _399dp=2131165547;
    public static final int _39dp=2131165548;
    /** 39sp
     */
    public static final int _39sp=2131165549;
    public static final int _3dp=2131165550;
    /** 3sp
     */
    public static final int _3sp=2131165551;
    public static final int _400dp=2131165552;
    public static final int _401dp=2131165553;
    public static final int _402dp=2131165554;
    public static final int _403dp=2131165555;
    public static final int _404dp=2131165556;
    public static final int _405dp=2131165557;
    public static final int _406dp=2131165558;
    public static final int _407dp=2131165559;
    public static final int _408dp=2131165560;
    public static final int _409dp=2131165561;
    public static final int _40dp=2131165562;
    /** 40sp
     */
    public static final int _40sp=2131165563;
    public static final int _410dp=2131165564;
    public static final int _411dp=2131165565;
    public static final int _412dp=2131165566;
    public static final int _413dp=2131165567;
    public static final int _414dp=2131165568;
    public static final int _415dp=2131165569;
    public static final int _416dp=2131165570;
    public static final int _417dp=2131165571;
    public static final int _418dp=2131165572;
    public static final int _419dp=2131165573;
    public static final int _41dp=2131165574;
    /** 41sp
     */
    public static final int _41sp=2131165575;
    public static final int _420dp=2131165576;
    public static final int _421dp=2131165577;
    public static final int _422dp=2131165578;
    public static final int _423dp=2131165579;
    public static final int _424dp=2131165580;
    public static final int _425dp=2131165581;
    public static final int _426dp=2131165582;
    public static final int _427dp=2131165583;
    public static final int _428dp=2131165584;
    public static final int _429dp=2131165585;
    public static final int _42dp=2131165586;
    /** 42sp
     */
    public static final int _42sp=2131165587;
    public static final int _430dp=2131165588;
    public static final int _431dp=2131165589;
    public static final int _432dp=2131165590;
    public static final int _433dp=2131165591;
    public static final int _434dp=2131165592;
    public static final int _435dp=2131165593;
    public static final int _436dp=2131165594;
    public static final int _437dp=2131165595;
    public static final int _438dp=2131165596;
    public static final int _439dp=2131165597;
    public static final int _43dp=2131165598;
    /** 43sp
     */
    public static final int _43sp=2131165599;
    public static final int _440dp=2131165600;
    public static final int _441dp=2131165601;
    public static final int _442dp=2131165602;
    public static final int _443dp=2131165603;
    public static final int _444dp=2131165604;
    public static final int _445dp=2131165605;
    public static final int _446dp=2131165606;
    public static final int _447dp=2131165607;
    public static final int _448dp=2131165608;
    public static final int _449dp=2131165609;
    public static final int _44dp=2131165610;
    /** 44sp
     */
    public static final int _44sp=2131165611;
    public static final int _450dp=2131165612;
    public static final int _451dp=2131165613;
    public static final int _452dp=2131165614;
    public static final int _453dp=2131165615;
    public static final int _454dp=2131165616;
    public static final int _455dp=2131165617;
    public static final int _456dp=2131165618;
    public static final int _457dp=2131165619;
    public static final int _458dp=2131165620;
    public static final int _459dp=2131165621;
    public static final int _45dp=2131165622;
    /** 45sp
     */
    public static final int _45sp=2131165623;
    public static final int _460dp=2131165624;
    public static final int _461dp=2131165625;
    public static final int _462dp=2131165626;
    public static final int _463dp=2131165627;
    public static final int _464dp=2131165628;
    public static final int _465dp=2131165629;
    public static final int _466dp=2131165630;
    public static final int _467dp=2131165631;
    public static final int _468dp=2131165632;
    public static final int _469dp=2131165633;
    public static final int _46dp=2131165634;
    /** 46sp
     */
    public static final int _46sp=2131165635;
    public static final int _470dp=2131165636;
    public static final int _471dp=2131165637;
    public static final int _472dp=2131165638;
    public static final int _473dp=2131165639;
    public static final int _474dp=2131165640;
    public static final int _475dp=2131165641;
    public static final int _476dp=2131165642;
    public static final int _477dp=2131165643;
    public static final int _478dp=2131165644;
    public static final int _479dp=2131165645;
    public static final int _47dp=2131165646;
    /** 47sp
     */
    public static final int _47sp=2131165647;
    public static final int _480dp=2131165648;
    public static final int _481dp=2131165649;
    public static final int _482dp=2131165650;
    public static final int _483dp=2131165651;
    public static final int _484dp=2131165652;
    public static final int _485dp=2131165653;
    public static final int _486dp=2131165654;
    public static final int _487dp=2131165655;
    public static final int _488dp=2131165656;
    public static final int _489dp=2131165657;
    public static final int _48dp=2131165658;
    /** 48sp
     */
    public static final int _48sp=2131165659;
    public static final int _490dp=2131165660;
    public static final int _491dp=2131165661;
    public static final int _492dp=2131165662;
    public static final int _493dp=2131165663;
    public static final int _494dp=2131165664;
    public static final int _495dp=2131165665;
    public static final int _496dp=2131165666;
    public static final int _497dp=2131165667;
    public static final int _498dp=2131165668;
    public static final int _499dp=2131165669;
    public static final int _49dp=2131165670;
    /** 49sp
     */
    public static final int _49sp=2131165671;
    public static final int _4dp=2131165672;
    /** 4sp
     */
    public static final int _4sp=2131165673;
    public static final int _500dp=2131165674;
    public static final int _501dp=2131165675;
    public static final int _502dp=2131165676;
    public static final int _503dp=2131165677;
    public static final int _504dp=2131165678;
    public static final int _505dp=2131165679;
    public static final int _506dp=2131165680;
    public static final int _507dp=2131165681;
    public static final int _508dp=2131165682;
    public static final int _509dp=2131165683;
    public static final int _50dp=2131165684;
    /** 50sp
     */
    public static final int _50sp=2131165685;
    public static final int _510dp=2131165686;
    public static final int _511dp=2131165687;
    public static final int _512dp=2131165688;
    public static final int _513dp=2131165689;
    public static final int _514dp=2131165690;
    public static final int _515dp=2131165691;
    public static final int _516dp=2131165692;
    public static final int _517dp=2131165693;
    public static final int _518dp=2131165694;
    public static final int _519dp=2131165695;
    public static final int _51dp=2131165696;
    /** 51sp
     */
    public static final int _51sp=2131165697;
    public static final int _520dp=2131165698;
    public static final int _521dp=2131165699;
    public static final int _522dp=2131165700;
    public static final int _523dp=2131165701;
    public static final int _524dp=2131165702;
    public static final int _525dp=2131165703;
    public static final int _526dp=2131165704;
    public static final int _527dp=2131165705;
    public static final int _528dp=2131165706;
    public static final int _529dp=2131165707;
    public static final int _52dp=2131165708;
    /** 52sp
     */
    public static final int _52sp=2131165709;
    public static final int _530dp=2131165710;
    public static final int _531dp=2131165711;
    public static final int _532dp=2131165712;
    public static final int _533dp=2131165713;
    public static final int _534dp=2131165714;
    public static final int _535dp=2131165715;
    public static final int _536dp=2131165716;
    public static final int _537dp=2131165717;
    public static final int _538dp=2131165718;
    public static final int _539dp=2131165719;
    public static final int _53dp=2131165720;
    /** 53sp
     */
    public static final int _53sp=2131165721;
    public static final int _540dp=2131165722;
    public static final int _541dp=2131165723;
    public static final int _542dp=2131165724;
    public static final int _543dp=2131165725;
    public static final int _544dp=2131165726;
    public static final int _545dp=2131165727;
    public static final int _546dp=2131165728;
    public static final int _547dp=2131165729;
    public static final int _548dp=2131165730;
    public static final int _549dp=2131165731;
    public static final int _54dp=2131165732;
    /** 54sp
     */
    public static final int _54sp=2131165733;
    public static final int _550dp=2131165734;
    public static final int _551dp=2131165735;
    public static final int _552dp=2131165736;
    public static final int _553dp=2131165737;
    public static final int _554dp=2131165738;
    public static final int _555dp=2131165739;
    public static final int _556dp=2131165740;
    public static final int _557dp=2131165741;
    public static final int _558dp=2131165742;
    public static final int _559dp=2131165743;
    public static final int _55dp=2131165744;
    /** 55sp
     */
    public static final int _55sp=2131165745;
    public static final int _560dp=2131165746;
    public static final int _561dp=2131165747;
    public static final int _562dp=2131165748;
    public static final int _563dp=2131165749;
    public static final int _564dp=2131165750;
    public static final int _565dp=2131165751;
    public static final int _566dp=2131165752;
    public static final int _567dp=2131165753;
    public static final int _568dp=2131165754;
    public static final int _569dp=2131165755;
    public static final int _56dp=2131165756;
    /** 56sp
     */
    public static final int _56sp=2131165757;
    public static final int _570dp=2131165758;
    public static final int _571dp=2131165759;
    public static final int _572dp=2131165760;
    public static final int _573dp=2131165761;
    public static final int _574dp=2131165762;
    public static final int _575dp=2131165763;
    public static final int _576dp=2131165764;
    public static final int _577dp=2131165765;
    public static final int _578dp=2131165766;
    public static final int _579dp=2131165767;
    public static final int _57dp=2131165768;
    /** 57sp
     */
    public static final int _57sp=2131165769;
    public static final int _580dp=2131165770;
    public static final int _581dp=2131165771;
    public static final int _582dp=2131165772;
    public static final int _583dp=2131165773;
    public static final int _584dp=2131165774;
    public static final int _585dp=2131165775;
    public static final int _586dp=2131165776;
    public static final int _587dp=2131165777;
    public static final int _588dp=2131165778;
    public static final int _589dp=2131165779;
    public static final int _58dp=2131165780;
    /** 58sp
     */
    public static final int _58sp=2131165781;
    public static final int _590dp=2131165782;
    public static final int _591dp=2131165783;
    public static final int _592dp=2131165784;
    public static final int _593dp=2131165785;
    public static final int _594dp=2131165786;
    public static final int _595dp=2131165787;
    public static final int _596dp=2131165788;
    public static final int _597dp=2131165789;
    public static final int _598dp=2131165790;
    public static final int _599dp=2131165791;
    public static final int _59dp=2131165792;
    /** 59sp
     */
    public static final int _59sp=2131165793;
    public static final int _5dp=2131165794;
    /** 5sp
     */
    public static final int _5sp=2131165795;
    public static final int _600dp=2131165796;
    public static final int _60dp=2131165797;
    /** 60sp
     */
    public static final int _60sp=2131165798;
    public static final int _61dp=2131165799;
    public static final int _61sp=2131165800;
    public static final int _62dp=2131165801;
    public static final int _62sp=2131165802;
    public static final int _63dp=2131165803;
    /** 63sp
     */
    public static final int _63sp=2131165804;
    public static final int _64dp=2131165805;
    public static final int _64sp=2131165806;
    public static final int _65dp=2131165807;
    /** 65sp
     */
    public static final int _65sp=2131165808;
    public static final int _66dp=2131165809;
    /** 66sp
     */
    public static final int _66sp=2131165810;
    public static final int _67dp=2131165811;
    /** 67sp
     */
    public static final int _67sp=2131165812;
    public static final int _68dp=2131165813;
    public static final int _68sp=2131165814;
    public static final int _69dp=2131165815;
    /** 69sp
     */
    public static final int _69sp=2131165816;
    public static final int _6dp=2131165817;
    /** 6sp
     */
    public static final int _6sp=2131165818;
    public static final int _70dp=2131165819;
    /** 70sp
     */
    public static final int _70sp=2131165820;
    public static final int _71dp=2131165821;
    public static final int _71sp=2131165822;
    public static final int _72dp=2131165823;
    public static final int _72sp=2131165824;
    public static final int _73dp=2131165825;
    /** 73sp
     */
    public static final int _73sp=2131165826;
    public static final int _74dp=2131165827;
    /** 74sp
     */
    public static final int _74sp=2131165828;
    public static final int _75dp=2131165829;
    /** 75sp
     */
    public static final int _75sp=2131165830;
    public static final int _76dp=2131165831;
    /** 76sp
     */
    public static final int _76sp=2131165832;
    public static final int _77dp=2131165833;
    /** 77sp
     */
    public static final int _77sp=2131165834;
    public static final int _78dp=2131165835;
    /** 78sp
     */
    public static final int _78sp=2131165836;
    public static final int _79dp=2131165837;
    /** 79sp
     */
    public static final int _79sp=2131165838;
    public static final int _7dp=2131165839;
    /** 7sp
     */
    public static final int _7sp=2131165840;
    public static final int _80dp=2131165841;
    /** 80sp
     */
    public static final int _80sp=2131165842;
    public static final int _81dp=2131165843;
    /** 81sp
     */
    public static final int _81sp=2131165844;
    public static final int _82dp=2131165845;
    /** 82sp
     */
    public static final int _82sp=2131165846;
    public static final int _83dp=2131165847;
    /** 83sp
     */
    public static final int _83sp=2131165848;
    public static final int _84dp=2131165849;
    /** 84sp
     */
    public static final int _84sp=2131165850;
    public static final int _85dp=2131165851;
    /** 85sp
     */
    public static final int _85sp=2131165852;
    public static final int _86dp=2131165853;
    /** 86sp
     */
    public static final int _86sp=2131165854;
    public static final int _87dp=2131165855;
    /** 87sp
     */
    public static final int _87sp=2131165856;
    public static final int _88dp=2131165857;
    /** 88sp
     */
    public static final int _88sp=2131165858;
    public static final int _89dp=2131165859;
    /** 89sp
     */
    public static final int _89sp=2131165860;
    public static final int _8dp=2131165861;
    /** 8sp
     */
    public static final int _8sp=2131165862;
    public static final int _90dp=2131165863;
    /** 90sp
     */
    public static final int _90sp=2131165864;
    public static final int _91dp=2131165865;
    /** 91sp
     */
    public static final int _91sp=2131165866;
    public static final int _92dp=2131165867;
    /** 92sp
     */
    public static final int _92sp=2131165868;
    public static final int _93dp=2131165869;
    /** 93sp
     */
    public static final int _93sp=2131165870;
    public static final int _94dp=2131165871;
    /** 94sp
     */
    public static final int _94sp=2131165872;
    public static final int _95dp=2131165873;
    /** 95sp
     */
    public static final int _95sp=2131165874;
    public static final int _96dp=2131165875;
    /** 96sp
     */
    public static final int _96sp=2131165876;
    public static final int _97dp=2131165877;
    /** 97sp
     */
    public static final int _97sp=2131165878;
    public static final int _98dp=2131165879;
    /** 98sp
     */
    public static final int _98sp=2131165880;
    public static final int _99dp=2131165881;
    /** 99sp
     */
    public static final int _99sp=2131165882;
    public static final int _9dp=2131165883;
    /** 9sp
     */
    public static final int _9sp=2131165884;
    public static final int _minus10dp=2131165885;
    public static final int _minus11dp=2131165886;
    public static final int _minus12dp=2131165887;
    public static final int _minus13dp=2131165888;
    public static final int _minus14dp=2131165889;
    public static final int _minus15dp=2131165890;
    public static final int _minus16dp=2131165891;
    public static final int _minus17dp=2131165892;
    public static final int _minus18dp=2131165893;
    public static final int _minus19dp=2131165894;
    public static final int _minus1dp=2131165895;
    public static final int _minus20dp=2131165896;
    public static final int _minus21dp=2131165897;
    public static final int _minus22dp=2131165898;
    public static final int _minus23dp=2131165899;
    public static final int _minus24dp=2131165900;
    public static final int _minus25dp=2131165901;
    public static final int _minus26dp=2131165902;
    public static final int _minus27dp=2131165903;
    public static final int _minus28dp=2131165904;
    public static final int _minus29dp=2131165905;
    public static final int _minus2dp=2131165906;
    public static final int _minus30dp=2131165907;
    public static final int _minus31dp=2131165908;
    public static final int _minus32dp=2131165909;
    public static final int _minus33dp=2131165910;
    public static final int _minus34dp=2131165911;
    public static final int _minus35dp=2131165912;
    public static final int _minus36dp=2131165913;
    public static final int _minus37dp=2131165914;
    public static final int _minus38dp=2131165915;
    public static final int _minus39dp=2131165916;
    public static final int _minus3dp=2131165917;
    public static final int _minus40dp=2131165918;
    public static final int _minus41dp=2131165919;
    public static final int _minus42dp=2131165920;
    public static final int _minus43dp=2131165921;
    public static final int _minus44dp=2131165922;
    public static final int _minus45dp=2131165923;
    public static final int _minus46dp=2131165924;
    public static final int _minus47dp=2131165925;
    public static final int _minus48dp=2131165926;
    public static final int _minus49dp=2131165927;
    public static final int _minus4dp=2131165928;
    public static final int _minus50dp=2131165929;
    public static final int _minus51dp=2131165930;
    public static final int _minus52dp=2131165931;
    public static final int _minus53dp=2131165932;
    public static final int _minus54dp=2131165933;
    public static final int _minus55dp=2131165934;
    public static final int _minus56dp=2131165935;
    public static final int _minus57dp=2131165936;
    public static final int _minus58dp=2131165937;
    public static final int _minus59dp=2131165938;
    public static final int _minus5dp=2131165939;
    public static final int _minus60dp=2131165940;
    public static final int _minus6dp=2131165941;
    public static final int _minus7dp=2131165942;
    public static final int _minus8dp=2131165943;
    public static final int _minus9dp=2131165944;

    private dimen() {}
  }
  public static final class drawable {
    public static final int ui_bg_round_drawable=2131231337;
    public static final int ui_ic_battery_power_indicator=2131231338;
    public static final int ui_ic_chevron_right=2131231339;

    /**
     * Green tick
     */
    public static final int ui_ic_green_tick=2131231340;
    public static final int ui_ic_round_edge=2131231341;
    public static final int ui_ic_settings=2131231342;

    private drawable() {}
  }
  public static final class id {
    public static final int alertCard=2131361893;
    public static final int barrierEnd=2131361941;
    public static final int batteryContainer=2131361945;
    public static final int batteryProgress=2131361947;
    public static final int bottomLine=2131361962;
    public static final int btCancel=2131361979;
    public static final int btConnect=2131361980;
    public static final int btDialog=2131361981;
    public static final int btForgot=2131361984;
    public static final int btOk=2131361989;
    public static final int btOption=2131361990;
    public static final int clAlert=2131362044;
    public static final int clDeviceName=2131362047;
    public static final int container=2131362084;
    public static final int custom_empty_view=2131362116;
    public static final int custom_error_view=2131362117;
    public static final int custom_progress_view=2131362118;
    public static final int custom_recycler_view=2131362119;
    public static final int cvDeviceName=2131362145;
    public static final int dottedProgress=2131362194;
    public static final int emptyDescription=2131362234;
    public static final int emptyImage=2131362235;
    public static final int emptyTitle=2131362237;
    public static final int end=2131362238;
    public static final int errorButton=2131362243;
    public static final int fill=2131362267;
    public static final int fillRipple=2131362268;
    public static final int fill_and_stroke=2131362269;
    public static final int groupLeft=2131362322;
    public static final int groupRight=2131362325;
    public static final int guideForText=2131362334;
    public static final int guideLeft=2131362335;
    public static final int guideRight=2131362338;
    public static final int guidelineCenter=2131362344;
    public static final int ivBatteryPower=2131362405;
    public static final int ivEdit=2131362416;
    public static final int ivForget=2131362417;
    public static final int ivHeader=2131362419;
    public static final int ivIsConnectedTick=2131362421;
    public static final int ivLeftCircle=2131362422;
    public static final int ivOptionLeft=2131362427;
    public static final int ivOptionRight=2131362428;
    public static final int ivRightCircle=2131362432;
    public static final int iv_dummy=2131362438;
    public static final int layout_header_main=2131362457;
    public static final int rightBarrier=2131362774;
    public static final int rvRemoteOptions=2131362790;
    public static final int start=2131362889;
    public static final int stroke=2131362903;
    public static final int strokeRipple=2131362904;
    public static final int swipeTransition=2131362913;
    public static final int switchRight=2131362914;
    public static final int toolbar=2131362973;
    public static final int tvAddDevices=2131362989;
    public static final int tvBatteryLevel=2131362991;
    public static final int tvDeviceEditionName=2131363002;
    public static final int tvDeviceName=2131363003;
    public static final int tvForgot=2131363009;
    public static final int tvLeft=2131363012;
    public static final int tvMessage=2131363013;
    public static final int tvOptionDescription=2131363020;
    public static final int tvOptionTitle=2131363021;
    public static final int tvRight=2131363026;
    public static final int tvSettingsDes=2131363029;
    public static final int tvSettingsSubTitle=2131363030;
    public static final int tvSettingsTitle=2131363031;
    public static final int tvSubTitle=2131363036;
    public static final int tvTitle=2131363041;
    public static final int tvToolbarTitle=2131363042;
    public static final int tv_device_name=2131363048;

    private id() {}
  }
  public static final class layout {
    public static final int ui_custom_recycler_layout=2131558773;
    public static final int ui_fragment_dialog=2131558774;
    public static final int ui_item_home_options=2131558775;
    public static final int ui_item_option_picker=2131558776;
    public static final int ui_item_settings=2131558777;
    public static final int ui_item_settings_connected=2131558778;
    public static final int ui_item_settings_title=2131558779;
    public static final int ui_layout_battery_level=2131558780;
    public static final int ui_layout_header_with_text=2131558781;
    public static final int ui_layout_toolbar_with_text=2131558782;
    public static final int ui_recycler_empty_view=2131558783;
    public static final int ui_recycler_error_view=2131558784;
    public static final int ui_recycler_loading_view=2131558785;
    public static final int ui_sheet_remote_option_picker=2131558786;

    private layout() {}
  }
  public static final class string {
    public static final int battery_l=2132017239;

    public static final int battery_percentage=2132017240;
    public static final int battery_r=2132017241;
    public static final int connect=2132017335;
    public static final int firmware_version_s=2132017773;
    public static final int forget=2132017774;

    private string() {}
  }
  public static final class style {
    public static final int RazerAlertDialog=2132083114;
    public static final int Base_Shape_Card_Alert=2132082726;
    public static final int Razer_Button=2132083103;
    public static final int Razer_Button_Bold=2132083104;
    public static final int Razer_Button_Bold_Alert=2132083105;
    public static final int Razer_Button_Bold_SMALL=2132083106;
    public static final int Razer_Button_Medium=2132083107;
    public static final int Razer_Button_Shape=2132083108;
    public static final int Razer_Button_Text=2132083109;
    public static final int Razer_Button_Text_Bold=2132083110;
    public static final int Razer_Button_Text_Medium=2132083111;
    public static final int Razer_Switch=2132083112;
    public static final int TextAppearance=2132083211;
    public static final int TextAppearance_Bold=2132083260;
    public static final int TextAppearance_Medium=2132083335;
    public static final int TextAppearance_SemiBold=2132083336;
    public static final int Toolbar=2132083586;
    public static final int Widget_Text=2132083988;
    public static final int Widget_Text_Black=2132083989;
    public static final int Widget_Text_Bold=2132083990;
    public static final int Widget_Text_Medium=2132083991;
    public static final int Widget_Text_Regular=2132083992;
    public static final int Widget_Text_SemiBold=2132083993;
    public static final int Widget_Text_Toolbar=2132083994;

    private style() {}
  }
  public static final class styleable {
    public static final int[] LERecyclerView={
      2130969408, 2130969409, 2130969410, 2130969411,
      2130969412
    };
    public static final int LERecyclerView_ler_emptyDes=0;
    public static final int LERecyclerView_ler_emptyIcon=1;
    public static final int LERecyclerView_ler_emptyText=2;
    public static final int LERecyclerView_ler_errorIcon=3;
    public static final int LERecyclerView_ler_errorText=4;
    public static final int[] RazerDottedProgressBar={
      2130969076, 2130969077, 2130969078, 2130969079
    };
    public static final int RazerDottedProgressBar_dot_color=0;
    public static final int RazerDottedProgressBar_dot_count=1;
    public static final int RazerDottedProgressBar_dot_progress_radius=2;
    public static final int RazerDottedProgressBar_dot_radius=3;
    public static final int[] RippleBackground={
      2130969734, 2130969735, 2130969736, 2130969737,
      2130969738, 2130969739, 2130969740
    };
    public static final int RippleBackground_rb_color=0;
    public static final int RippleBackground_rb_duration=1;
    public static final int RippleBackground_rb_radius=2;
    public static final int RippleBackground_rb_rippleAmount=3;
    public static final int RippleBackground_rb_scale=4;
    public static final int RippleBackground_rb_strokeWidth=5;
    public static final int RippleBackground_rb_type=6;
    public static final int[] RippleView={
      2130969789, 2130969790, 2130969791, 2130969792,
      2130969793, 2130969794
    };
    public static final int RippleView_rv_color=0;
    public static final int RippleView_rv_duration=1;
    public static final int RippleView_rv_radius=2;
    public static final int RippleView_rv_scale=3;
    public static final int RippleView_rv_strokeWidth=4;
    public static final int RippleView_rv_type=5;
    public static final int[] RoundedProgressBar={
      2130969786, 2130969787, 2130969788
    };
    public static final int RoundedProgressBar_rp_background=0;
    public static final int RoundedProgressBar_rp_progress=1;
    public static final int RoundedProgressBar_rp_progress_bg=2;

    private styleable() {}
  }
  public static final class xml {
    public static final int motion_settings_item_connected=2132279304;

    private xml() {}
  }
}
