/*
 * Converts text into pinyin syllables by encoding it in GBK and looking up each double-byte
 * character by its position. stringToPinyin walks the encoded bytes and keeps each run of ASCII
 * letters as one token. It turns every pair whose two bytes are both at least 161 into the number
 * row*100+cell, which FindLetter maps to an uppercase syllable or to "?". checkIfContain joins the
 * tokens of two strings and tests whether either contains the other, while getFirstPinYinLetter
 * takes the first letter of the first token as an index key. All methods are static and share no
 * state, so they can be called in any order.
 */
package com.sina.weibocamera.common.utils;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Has no fields and declares no constructor. The four methods are all static and keep nothing
 * between calls, so callers reach them through the class name.
 */
public class PinyinUtil {

    /**
     * Looks up one code built by stringToPinyin as (lead-160)*100 + (trail-160), that is row*100 +
     * cell with both parts starting at 1. Listed codes in rows 56 to 87 (5601 to 8794) are matched
     * one by one in the case groups, and every other code falls to default, which tests ascending
     * ranges that end at 5589. A code that matches nothing leaves result empty, and the return
     * turns that into "?". Example: bytes 0xB0 0xA1 give row 16 and cell 1, code 1601, and the
     * first range returns A.
     */
    private static String FindLetter(int code) {
        // Empty means not found yet. No case or range assigns an empty string, so the check at the
        // return can tell a miss from a hit.
        String result = "";
        // Cases are grouped by fall-through: several labels share one assignment and one break.
        // Java rejects duplicate case labels, so each code belongs to at most one group, and the
        // order of the groups does not change any result. Only codes absent from every label reach
        // default, so adding a code here means removing nothing elsewhere, but the same code
        // cannot be listed twice.
        switch (code) {
            // Case 5601 is row 56, cell 1, from lead byte 56+160 = 216 (0xD8) and trail byte 1+160
            // = 161 (0xA1), the first pair of row 56. A group may mix rows freely; this one runs
            // from row 56 up to 8777, row 87 cell 77, because codes sharing a syllable are
            // scattered across rows 56 to 87 rather than lying in runs.
            case 5601:
            case 5927:
            case 6680:
            case 6732:
            case 7109:
            case 7238:
            case 7290:
            case 7343:
            case 8150:
            case 8260:
            case 8573:
            case 8777:
                result = "CHU";
                // The break ends the switch right after the assignment. Without it, control would
                // run into the next group, and result would be overwritten with WU before that
                // group's break stopped it.
                break;
            // 5603 is row 56, cell 3, from bytes 0xD8 0xA3. Any code in rows 56 to 87 that carries
            // no label in any group reaches default, passes every range test without a match, and
            // comes back as "?".
            case 5603:
            case 5685:
            case 5867:
            case 5889:
            case 5956:
            case 6044:
            case 6377:
            case 6648:
            case 6668:
            case 6672:
            case 6820:
            case 6927:
            case 6935:
            case 6992:
            case 7036:
            case 7080:
            case 7227:
            case 7485:
            case 7641:
            case 8036:
            case 8045:
            case 8077:
            case 8258:
            case 8640:
            case 8789:
                result = "WU";
                break;
            // A syllable can come from both parts of the method. GAI is produced here for five
            // listed codes and also by the range 2435 to 2440 under default, and both paths give
            // the same uppercase string.
            case 5604:
            case 5875:
            case 5982:
            case 7414:
            case 7464:
                result = "GAI";
                break;
            case 5605:
            case 5994:
            case 7393:
            case 8004:
            case 8651:
            case 8683:
                result = "NIAN";
                break;
            case 5606:
            case 5677:
            case 7493:
            case 7559:
            case 7610:
                result = "SA";
                break;
            case 5607:
            case 5682:
            case 5880:
            case 5892:
            case 5915:
            case 5960:
            case 6017:
            case 6037:
            case 6308:
            case 6472:
            case 6647:
            case 6836:
            case 7039:
            case 7102:
            case 7233:
            case 7422:
            case 7802:
            case 7828:
            case 7875:
            case 8117:
            case 8166:
            case 8223:
            case 8271:
            case 8589:
                result = "PI";
                break;
            // 5608 is row 56, cell 8 (bytes 0xD8 0xA8), and 6102 is row 61, cell 2 (bytes 0xDD
            // 0xA2). Each code needs its own label because neighbouring codes in these rows often
            // map to different syllables, so a range test like the ones under default would not
            // fit.
            case 5608:
            case 6102:
            case 6371:
            case 8462:
                result = "GEN";
                break;
            case 5609:
            case 5984:
            case 7239:
            case 7263:
            case 7583:
            case 7810:
            case 7881:
            case 7905:
            case 8146:
            case 8241:
            case 8508:
                result = "CHENG";
                break;
            case 5610:
            case 5678:
            case 5933:
            case 5957:
            case 6010:
            case 6435:
            case 7092:
            case 7501:
            case 7585:
            case 7749:
            case 7951:
            case 8143:
            case 8220:
            case 8420:
            case 8732:
                result = "GE";
                break;
            case 5611:
            case 5981:
            case 6346:
            case 6614:
            case 7207:
            case 7748:
            case 7883:
            case 8245:
                result = "NAO";
                break;
            case 5612:
            case 5832:
            case 5844:
            case 5949:
            case 6035:
            case 6113:
            case 6164:
            case 6332:
            case 6721:
            case 6977:
            case 7025:
            case 7378:
            case 7581:
            case 7916:
            case 7941:
            case 8042:
            case 8206:
            case 8689:
                result = "E";
                break;
            // Codes 8085 and 8086, and also 8407 and 8408, are neighbours in the same row that
            // both give YU. They still need separate labels, because a case label in Java names a
            // single constant value and cannot express a range.
            case 5614:
            case 5625:
            case 5681:
            case 5722:
            case 5836:
            case 5845:
            case 6139:
            case 6187:
            case 6277:
            case 6484:
            case 6486:
            case 6546:
            case 6592:
            case 6632:
            case 6637:
            case 6655:
            case 6748:
            case 6987:
            case 6993:
            case 7005:
            case 7090:
            case 7204:
            case 7437:
            case 7476:
            case 7573:
            case 7603:
            case 7622:
            case 7647:
            case 7659:
            case 7718:
            case 7858:
            case 8033:
            case 8054:
            case 8085:
            case 8086:
            case 8130:
            case 8133:
            case 8266:
            case 8285:
            case 8336:
            case 8407:
            case 8408:
            case 8607:
            case 8625:
                result = "YU";
                break;
            case 5616:
            case 5734:
            case 6074:
            case 6109:
            case 6221:
            case 6333:
            case 6357:
            case 6589:
            case 6656:
            case 6725:
            case 6868:
            case 6908:
            case 6986:
            case 6994:
            case 7030:
            case 7052:
            case 7221:
            case 7815:
            case 7873:
            case 7985:
            case 8152:
            case 8357:
            case 8375:
            case 8387:
            case 8416:
            case 8437:
            case 8547:
            case 8734:
                result = "BI";
                break;
            case 5617:
            case 5702:
            case 5971:
            case 6653:
            case 6791:
            case 7256:
            case 7262:
            case 7350:
            case 7740:
            case 8374:
            case 8502:
            case 8541:
            case 8630:
                result = "TUO";
                break;
            case 5618:
            case 5619:
            case 6326:
            case 6542:
            case 6570:
            case 7159:
            case 7182:
            case 7235:
            case 7387:
            case 7455:
            case 7540:
            case 7902:
            case 8046:
            case 8126:
            case 8477:
            case 8705:
                result = "YAO";
                break;
            case 5620:
            case 5876:
            case 5904:
            case 5990:
            case 6038:
            case 6293:
            case 6489:
            case 6669:
            case 6973:
            case 6975:
            case 7079:
            case 7246:
            case 7255:
            case 7257:
            case 7268:
            case 7382:
            case 7389:
            case 7462:
            case 7553:
            case 7589:
            case 7677:
            case 7683:
            case 7773:
            case 7984:
            case 8026:
            case 8075:
            case 8246:
            case 8474:
            case 8505:
            case 8537:
            case 8557:
            case 8560:
            case 8584:
            case 8603:
                result = "ZHI";
                break;
            case 5621:
            case 5765:
            case 5814:
            case 5848:
            case 5901:
            case 5970:
            case 6122:
            case 6454:
            case 7023:
            case 7116:
            case 7260:
            case 7306:
            case 7475:
            case 7738:
            case 7758:
            case 7791:
            case 7965:
            case 8438:
            case 8730:
                result = "DI";
                break;
            case 5622:
            case 6016:
            case 7431:
            case 7607:
            case 8646:
                result = "XIN";
                break;
            case 5623:
            case 5920:
            case 5983:
            case 6007:
            case 6065:
            case 6337:
            case 6419:
            case 6594:
            case 6625:
            case 6806:
            case 7519:
            case 7887:
            case 8111:
            case 8230:
            case 8615:
            case 8624:
                result = "YIN";
                break;
            case 5624:
            case 5649:
            case 5771:
            case 6162:
            case 6281:
            case 6413:
            case 6416:
            case 6720:
            case 6951:
            case 7450:
            case 7805:
            case 8606:
            case 8743:
                result = "KUI";
                break;
            case 5626:
            case 5830:
            case 5912:
            case 6227:
            case 7141:
            case 7332:
            case 7334:
            case 7429:
            case 7915:
                result = "GAO";
                break;
            case 5627:
            case 6391:
            case 6812:
            case 7226:
            case 7666:
                result = "TAO";
                break;
            // 5629 and 5632 both map to JI while 5630 and 5631 map to NAI and MIE. Adjacent codes
            // in these rows can differ, which is why the table lists them one at a time instead of
            // testing bounds.
            case 5629:
            case 5632:
            case 5662:
            case 5705:
            case 5742:
            case 5952:
            case 6024:
            case 6033:
            case 6193:
            case 6210:
            case 6265:
            case 6320:
            case 6350:
            case 6383:
            case 6507:
            case 6553:
            case 6809:
            case 6976:
            case 7087:
            case 7160:
            case 7165:
            case 7314:
            case 7374:
            case 7410:
            case 7411:
            case 7469:
            case 7473:
            case 7487:
            case 7620:
            case 7722:
            case 7831:
            case 7990:
            case 8002:
            case 8104:
            case 8217:
            case 8337:
            case 8339:
            case 8463:
            case 8550:
            case 8611:
            case 8661:
            case 8674:
            case 8757:
            case 8768:
                result = "JI";
                break;
            case 5630:
            case 6021:
            case 6133:
            case 7245:
                result = "NAI";
                break;
            case 5631:
            case 6367:
            case 8326:
            case 8390:
                result = "MIE";
                break;
            case 5633:
            case 5725:
            case 5963:
            case 6027:
            case 6046:
            case 6089:
            case 6129:
            case 6134:
            case 6161:
            case 6213:
            case 6366:
            case 6450:
            case 6508:
            case 6510:
            case 6764:
            case 6831:
            case 7075:
            case 7118:
            case 7187:
            case 7189:
            case 7229:
            case 7271:
            case 7342:
            case 7440:
            case 7605:
            case 7687:
            case 7712:
            case 7751:
            case 8193:
            case 8251:
            case 8264:
            case 8475:
            case 8476:
            case 8572:
            case 8702:
            case 8772:
                result = "QI";
                break;
            case 5634:
            case 5855:
            case 6234:
            case 6368:
            case 6455:
            case 6608:
            case 6772:
            case 6921:
            case 6984:
            case 7563:
            case 7682:
            case 8445:
            case 8767:
            case 8771:
                result = "MI";
                break;
            case 5635:
            case 5873:
            case 5893:
            case 5993:
            case 6141:
            case 6703:
            case 7753:
            case 8039:
            case 8156:
            case 8645:
            case 8725:
                result = "BEI";
                break;
            case 5637:
            case 5812:
            case 6152:
            case 6536:
            case 6773:
            case 7284:
            case 7379:
            case 7484:
            case 7486:
            case 7591:
            case 7617:
            case 7813:
            case 7825:
            case 7860:
            case 7932:
            case 8019:
            case 8083:
            case 8233:
            case 8494:
            case 8593:
            case 8681:
            case 8729:
                result = "GU";
                break;
            case 5638:
            case 5651:
            case 6385:
            case 6493:
            case 6937:
            case 7430:
            case 8348:
            case 8369:
            case 8423:
                result = "ZE";
                break;
            case 5639:
            case 5760:
            case 6606:
            case 6860:
            case 7608:
            case 7820:
            case 8774:
                result = "SHE";
                break;
            case 5640:
            case 6547:
            case 7566:
            case 7917:
            case 7983:
            case 8078:
            case 8526:
            case 8567:
                result = "CUO";
                break;
            case 5641:
            case 5645:
            case 5718:
            case 5740:
            case 5780:
            case 5861:
            case 5917:
            case 5919:
            case 6030:
            case 6146:
            case 6535:
            case 6691:
            case 6738:
            case 6753:
            case 6846:
            case 6857:
            case 6991:
            case 7044:
            case 7192:
            case 7360:
            case 7444:
            case 7557:
            case 7645:
            case 7827:
            case 8359:
            case 8506:
            case 8742:
            case 8748:
            case 8790:
                result = "YAN";
                break;
            case 5642:
            case 5667:
            case 5860:
            case 5939:
            case 6207:
            case 6421:
            case 6457:
            case 6469:
            case 6540:
            case 6617:
            case 7062:
            case 7169:
            case 7286:
            case 7351:
            case 7663:
            case 7967:
            case 8574:
            case 8591:
                result = "JUE";
                break;
            case 5643:
            case 5778:
            case 5944:
            case 6348:
            case 6765:
            case 6784:
            case 6889:
            case 7006:
            case 7065:
            case 7133:
            case 7675:
            case 7940:
            case 8024:
            case 8174:
            case 8247:
            case 8351:
                result = "SI";
                break;
            case 5644:
            case 5843:
            case 5894:
            case 6262:
            case 7442:
            case 7639:
            case 7884:
                result = "YE";
                break;
            case 5647:
            case 5922:
            case 7174:
            case 7839:
            case 7862:
            case 8011:
            case 8345:
                result = "PO";
                break;
            case 5648:
            case 5659:
            case 6649:
            case 7003:
            case 7277:
            case 7433:
            case 7448:
            case 8007:
            case 8394:
            case 8657:
            case 8712:
                result = "GUI";
                break;
            case 5650:
            case 5945:
            case 6048:
            case 6677:
            case 6774:
            case 7134:
            case 7614:
            case 7652:
            case 7730:
            case 7760:
            case 8125:
            case 8159:
            case 8289:
            case 8354:
            case 8693:
                result = "BIAN";
                break;
            case 5652:
            case 5820:
            case 6341:
            case 7273:
            case 7550:
            case 8027:
                result = "GUA";
                break;
            case 5653:
            case 5692:
            case 5707:
            case 6112:
            case 6115:
            case 6121:
            case 6347:
            case 6483:
            case 6922:
            case 7254:
            case 7364:
            case 7527:
            case 7880:
            case 8064:
            case 8236:
            case 8242:
            case 8286:
            case 8647:
            case 8778:
            case 8788:
                result = "YOU";
                break;
            // 5655 is row 56, cell 55 (bytes 0xD8 0xD7), and 8780 is row 87, cell 80 (bytes 0xF7
            // 0xF0). YI is also produced by the range 5027 to 5079 under default, so the same
            // string can come from either part of the method.
            case 5655:
            case 5657:
            case 5670:
            case 5693:
            case 5711:
            case 5817:
            case 5961:
            case 5992:
            case 6018:
            case 6051:
            case 6072:
            case 6218:
            case 6236:
            case 6240:
            case 6258:
            case 6314:
            case 6329:
            case 6355:
            case 6362:
            case 6441:
            case 6470:
            case 6527:
            case 6558:
            case 6602:
            case 6634:
            case 6688:
            case 6689:
            case 6708:
            case 6884:
            case 6938:
            case 7068:
            case 7143:
            case 7376:
            case 7383:
            case 7461:
            case 7629:
            case 7658:
            case 7784:
            case 7838:
            case 7955:
            case 7978:
            case 8074:
            case 8089:
            case 8115:
            case 8120:
            case 8270:
            case 8415:
            case 8464:
            case 8472:
            case 8493:
            case 8780:
                result = "YI";
                break;
            case 5656:
            case 6751:
            case 6775:
            case 7223:
            case 8609:
                result = "WEN";
                break;
            case 5658:
            case 6005:
            case 6423:
            case 7111:
            case 8728:
                result = "KU";
                break;
            case 5660:
            case 5978:
            case 6160:
            case 6673:
            case 6693:
            case 7888:
            case 7920:
            case 7939:
                result = "KAI";
                break;
            case 5663:
            case 5808:
            case 5923:
            case 5979:
            case 6047:
            case 6890:
            case 7009:
            case 7051:
            case 7083:
            case 7594:
            case 7844:
            case 8062:
            case 8321:
            case 8414:
            case 8539:
            case 8713:
                result = "SHAN";
                break;
            case 5664:
            case 6025:
            case 6150:
            case 7093:
            case 7126:
            case 7194:
            case 7568:
            case 7821:
            case 8274:
                result = "WAN";
                break;
            case 5665:
            case 5906:
            case 6364:
            case 6586:
            case 7558:
                result = "KUAI";
                break;
            case 5666:
            case 6449:
            case 7046:
            case 7146:
            case 7372:
            case 7809:
            case 8310:
                result = "PIAO";
                break;
            case 5668:
            case 5829:
            case 5859:
            case 6081:
            case 6529:
            case 6724:
            case 6730:
            case 7352:
            case 7745:
            case 8546:
            case 8719:
                result = "QIAO";
                break;
            case 5669:
            case 6229:
            case 6311:
            case 6475:
            case 6623:
            case 7856:
            case 7933:
            case 7976:
            case 8175:
            case 8322:
                result = "HUO";
                break;
            case 5671:
            case 6339:
            case 7544:
                result = "KA";
                break;
            case 5672:
            case 6244:
            case 6715:
            case 7394:
            case 8745:
                result = "WANG";
                break;
            case 5674:
            case 6404:
            case 7164:
            case 7575:
            case 7754:
            case 7814:
            case 8059:
            case 8184:
            case 8490:
                result = "DING";
                break;
            case 5675:
            case 5921:
            case 6504:
            case 6554:
            case 6615:
            case 7049:
            case 7216:
            case 8315:
                result = "ZHANG";
                break;
            case 5679:
            case 5973:
            case 6057:
            case 6769:
            case 7504:
            case 7866:
                result = "MU";
                break;
            case 5680:
            case 6083:
            case 6156:
            case 6631:
            case 7377:
            case 7994:
            case 8137:
                result = "REN";
                break;
            case 5683:
            case 5975:
            case 6275:
            case 6512:
            case 6934:
            case 7011:
            case 7180:
            case 7266:
            case 7518:
            case 7728:
            case 7793:
            case 8073:
                result = "YA";
                break;
            case 5684:
            case 7020:
            case 7580:
                result = "WA";
                break;
            case 5686:
            case 5943:
            case 6041:
            case 6137:
            case 6568:
            case 6660:
            case 6749:
            case 7029:
            case 7047:
            case 7438:
            case 7509:
            case 8680:
                result = "CHANG";
                break;
            // A group may hold a single label. 5687, row 56 cell 87 (bytes 0xD8 0xF7), is the only
            // listed code giving CANG, while codes 1852 to 1856 give CANG through the range chain.
            case 5687:
                result = "CANG";
                break;
            case 5688:
            case 6742:
            case 7854:
                result = "KANG";
                break;
            case 5689:
            case 5710:
            case 5905:
            case 6049:
            case 6079:
            case 6808:
            case 6830:
            case 6883:
            case 7244:
            case 7338:
            case 7345:
            case 7636:
            case 7889:
            case 8070:
            case 8081:
            case 8335:
            case 8371:
            case 8422:
            case 8467:
            case 8578:
            case 8770:
                result = "ZHU";
                break;
            case 5690:
            case 6344:
            case 6924:
            case 8187:
                result = "NING";
                break;
            case 5694:
            case 5824:
            case 6524:
            case 6960:
            case 7037:
            case 7135:
            case 7259:
            case 7477:
            case 7616:
            case 8349:
            case 8384:
            case 8724:
                result = "GOU";
                break;
            case 5701:
            case 5758:
            case 6077:
            case 6444:
            case 6690:
            case 6892:
            case 7737:
                result = "TONG";
                break;
            case 5703:
            case 5972:
            case 6605:
            case 6685:
            case 7439:
            case 7627:
            case 7711:
            case 7794:
            case 7874:
            case 8682:
                result = "NI";
                break;
            case 5704:
            case 5903:
            case 6171:
            case 6521:
            case 6804:
            case 6940:
            case 7176:
            case 7409:
            case 7546:
            case 7702:
            case 7882:
            case 7956:
            case 8072:
            case 8142:
            case 8244:
            case 8353:
            case 8434:
            case 8542:
                result = "JIA";
                break;
            case 5706:
            case 6939:
            case 7177:
            case 7879:
            case 8025:
            case 8660:
                result = "ER";
                break;
            // 5708 is row 57, cell 8, from bytes 0xD9 0xA8. Row 57 starts at 5701 because the cell
            // is added to row*100, and a cell never exceeds 95, so the values 5696 to 5700 cannot
            // be produced by any pair.
            case 5708:
                result = "KUA";
                break;
            case 5709:
            case 6108:
            case 7412:
            case 7772:
            case 7811:
                result = "KAN";
                break;
            case 5712:
            case 7686:
            case 8127:
            case 8272:
            case 8352:
            case 8448:
            case 8622:
            case 8670:
            case 8756:
                result = "TIAO";
                break;
            case 5713:
            case 7846:
            case 8091:
            case 8218:
                result = "CHAI";
                break;
            case 5714:
            case 5753:
            case 6020:
            case 6090:
            case 6256:
            case 6461:
            case 6572:
            case 7015:
            case 7524:
            case 8008:
            case 8052:
            case 8252:
            case 8520:
            case 8551:
            case 8662:
                result = "JIAO";
                break;
            case 5715:
            case 6370:
                result = "NONG";
                break;
            case 5716:
            case 6372:
            case 7788:
            case 8254:
            case 8290:
            case 8642:
                result = "MOU";
                break;
            case 5717:
            case 6492:
            case 6716:
            case 8112:
            case 8637:
                result = "CHOU";
                break;
            case 5720:
            case 5947:
            case 6576:
            case 6848:
            case 6947:
            case 6957:
            case 7317:
            case 7468:
            case 8216:
            case 8239:
            case 8288:
            case 8435:
            case 8460:
            case 8690:
            case 8792:
                result = "QIU";
                break;
            case 5723:
            case 7019:
            case 7250:
            case 8650:
                result = "PING";
                break;
            case 5724:
            case 5953:
            case 6013:
            case 6415:
            case 6728:
            case 7163:
            case 7962:
            case 8014:
            case 8711:
            case 8751:
                result = "YONG";
                break;
            case 5726:
            case 5926:
            case 6155:
            case 6384:
            case 6767:
            case 7731:
                result = "FENG";
                break;
            case 5727:
            case 5761:
            case 5868:
            case 6023:
            case 6045:
            case 6071:
            case 6271:
            case 6509:
            case 6705:
            case 6727:
            case 6925:
            case 6926:
            case 6929:
            case 7155:
            case 7293:
            case 7541:
            case 7709:
            case 7852:
            case 8215:
            case 8373:
                result = "QIAN";
                break;
            case 5728:
            case 8372:
                result = "RUO";
                break;
            case 5729:
            case 6169:
            case 6363:
                result = "PAI";
                break;
            case 5730:
            case 5834:
            case 6310:
            case 6823:
            case 6835:
            case 6910:
            case 7644:
            case 7690:
            case 7729:
            case 7977:
                result = "ZHUO";
                break;
            case 5731:
            case 5951:
            case 6136:
            case 6283:
            case 6780:
            case 6888:
            case 7013:
            case 7508:
            case 7582:
            case 7988:
                result = "SHU";
                break;
            case 5732:
            case 5789:
            case 6093:
            case 6259:
            case 6291:
            case 6604:
            case 6788:
            case 6880:
            case 7183:
            case 7301:
            case 7565:
            case 7961:
            case 8107:
            case 8635:
                result = "LUO";
                break;
            case 5733:
            case 6111:
            case 6502:
            case 6855:
            case 7531:
            case 7750:
            case 8627:
                result = "WO";
                break;
            case 5735:
            case 6709:
            case 6949:
            case 7130:
            case 8035:
            case 8151:
            case 8514:
                result = "TI";
                break;
            case 5736:
            case 6124:
            case 6272:
            case 6842:
            case 7834:
            case 8057:
            case 8170:
            case 8704:
                result = "GUAN";
                break;
            case 5737:
            case 6539:
            case 8377:
                result = "KONG";
                break;
            case 5738:
            case 5810:
            case 6036:
            case 6058:
            case 6076:
            case 6268:
            case 6965:
            case 6980:
            case 7202:
            case 7307:
            case 7316:
            case 7323:
            case 7357:
            case 7381:
            case 7488:
            case 7611:
            case 7850:
            case 7924:
            case 8022:
            case 8132:
            case 8153:
            case 8482:
            case 8522:
            case 8565:
            case 8620:
            case 8634:
            case 8722:
                result = "JU";
                break;
            case 5739:
            case 6915:
            case 7291:
            case 8687:
            case 8787:
                result = "FEN";
                break;
            case 5741:
            case 5784:
            case 5936:
            case 5938:
            case 6215:
            case 6302:
            case 6619:
            case 6661:
            case 6845:
            case 6912:
            case 6966:
            case 7105:
            case 7151:
            case 7331:
            case 7339:
            case 8583:
                result = "XIE";
                break;
            case 5743:
            case 5835:
            case 5881:
            case 5883:
            case 6158:
            case 6217:
            case 6488:
            case 6501:
            case 6543:
            case 6545:
            case 6611:
            case 6612:
            case 6739:
            case 6777:
            case 6802:
            case 6822:
            case 6952:
            case 7024:
            case 7166:
            case 7224:
            case 7406:
            case 7631:
            case 7648:
            case 8084:
            case 8426:
            case 8659:
                result = "WEI";
                break;
            case 5744:
            case 7574:
            case 8453:
                result = "ZONG";
                break;
            case 5745:
            case 6168:
            case 6422:
            case 6548:
            case 7946:
            case 8092:
            case 8179:
            case 8287:
            case 8735:
                result = "LOU";
                break;
            case 5746:
            case 6491:
            case 6871:
            case 7209:
            case 7344:
            case 7906:
            case 7959:
            case 8177:
            case 8305:
            case 8311:
            case 8442:
            case 8517:
                result = "TANG";
                break;
            case 5747:
            case 6557:
            case 7145:
            case 7167:
            case 7336:
            case 7375:
            case 7587:
            case 7957:
            case 8738:
            case 8762:
                result = "BIN";
                break;
            case 5748:
            case 6289:
            case 6386:
            case 7927:
                result = "NUO";
                break;
            case 5749:
            case 6015:
            case 6061:
            case 6319:
            case 6374:
            case 6420:
            case 6445:
            case 6633:
            case 7042:
            case 7523:
            case 7787:
            case 8023:
            case 8101:
            case 8161:
            case 8231:
            case 8304:
            case 8355:
            case 8388:
            case 8489:
            case 8556:
            case 8746:
                result = "CHI";
                break;
            case 5750:
            case 5766:
            case 5884:
            case 5913:
            case 6130:
            case 6163:
            case 6191:
            case 6241:
            case 6381:
            case 6567:
            case 6630:
            case 6750:
            case 6827:
            case 6832:
            case 6979:
            case 7050:
            case 7184:
            case 7356:
            case 7456:
            case 7474:
            case 7604:
            case 7668:
            case 7689:
            case 7691:
            case 8010:
            case 8122:
            case 8265:
            case 8303:
            case 8312:
            case 8410:
            case 8424:
            case 8443:
            case 8449:
            case 8466:
            case 8521:
            case 8791:
                result = "XI";
                break;
            // JIANG is also assigned by a second group further down, beginning at 6092. Only the
            // labels have to be unique, not the strings they produce, so a syllable may be split
            // across several groups.
            case 5751:
            case 5869:
            case 6128:
            case 6616:
            case 6729:
            case 6794:
            case 6941:
            case 6982:
            case 7026:
            case 7534:
            case 7554:
            case 7570:
            case 7626:
                result = "JIANG";
                break;
            case 5752:
            case 5841:
            case 5857:
            case 6149:
            case 6183:
            case 6286:
            case 6853:
            case 6931:
            case 6932:
            case 7144:
            case 7237:
            case 7305:
            case 7407:
            case 7415:
            case 7480:
            case 7489:
            case 7506:
            case 7576:
            case 7790:
            case 7921:
            case 8047:
            case 8148:
            case 8340:
            case 8469:
            case 8534:
            case 8561:
            case 8668:
            case 8721:
                result = "JIAN";
                break;
            case 5754:
            case 6417:
            case 6746:
            case 7249:
            case 7274:
            case 8015:
            case 8053:
            case 8481:
            case 8761:
                result = "JIU";
                break;
            // 5755 is row 57, cell 55, from bytes 0xD9 0xD7, and it is the only listed code for
            // ZHUANG. The range chain also yields ZHUANG for 5514 to 5520.
            case 5755:
                result = "ZHUANG";
                break;
            case 5756:
            case 5846:
            case 6170:
            case 6279:
            case 6789:
            case 6854:
            case 6886:
            case 7215:
            case 7324:
            case 7449:
            case 7637:
            case 7651:
            case 7759:
            case 7871:
            case 7964:
            case 8071:
                result = "XUAN";
                break;
            case 5757:
            case 6144:
            case 6402:
            case 7373:
            case 7470:
            case 7781:
            case 8067:
            case 8087:
            case 8185:
            case 8376:
                result = "DAN";
                break;
            case 5759:
            case 6629:
            case 7453:
            case 7564:
                result = "TUN";
                break;
            case 5762:
            case 6147:
            case 7963:
                result = "ZU";
                break;
            case 5763:
            case 6914:
            case 7348:
            case 7530:
            case 7865:
                result = "YUE";
                break;
            case 5764:
            case 6305:
            case 7664:
            case 7973:
                result = "CUAN";
                break;
            case 5767:
            case 5908:
            case 5987:
            case 6087:
            case 6101:
            case 6206:
            case 6225:
            case 6530:
            case 6563:
            case 6620:
            case 6694:
            case 6813:
            case 6817:
            case 7454:
            case 8131:
            case 8524:
            case 8664:
                result = "XUN";
                break;
            case 5768:
            case 5774:
            case 5807:
            case 6106:
            case 6214:
            case 6216:
            case 6740:
            case 6792:
                result = "HONG";
                break;
            case 5769:
            case 6266:
            case 6335:
            case 6494:
            case 6538:
            case 6603:
            case 7304:
            case 7529:
            case 8188:
            case 8268:
            case 8269:
                result = "GUO";
                break;
            case 5770:
            case 5838:
            case 6159:
            case 6667:
            case 6893:
            case 6904:
            case 6981:
            case 7031:
            case 7086:
            case 7472:
            case 7688:
            case 7966:
            case 8324:
            case 8580:
                result = "CHAN";
                break;
            case 5773:
            case 6459:
            case 6863:
            case 6907:
            case 7217:
            case 7511:
            case 7968:
            case 7972:
            case 8575:
                result = "PU";
                break;
            case 5775:
            case 5776:
            case 5914:
            case 6029:
            case 6062:
            case 6119:
            case 6142:
            case 6252:
            case 6327:
            case 6505:
            case 6686:
            case 6870:
            case 6985:
            case 7058:
            case 7066:
            case 7106:
            case 7108:
            case 7285:
            case 7471:
            case 7680:
            case 7741:
            case 7774:
            case 7775:
            case 7823:
            case 7991:
            case 8005:
            case 8222:
            case 8261:
            case 8280:
            case 8283:
            case 8479:
            case 8535:
            case 8538:
            case 8654:
            case 8691:
                result = "FU";
                break;
            case 5777:
            case 5853:
            case 6188:
            case 6428:
            case 6726:
            case 6819:
            case 8389:
            case 8602:
            case 8653:
                result = "SU";
                break;
            case 5781:
            case 6403:
            case 6636:
            case 7362:
            case 7502:
            case 7771:
            case 7864:
            case 8030:
            case 8404:
            case 8543:
            case 8559:
                result = "BO";
                break;
            case 5782:
            case 7121:
            case 7762:
            case 8671:
                result = "GUN";
                break;
            case 5783:
            case 6066:
            case 6525:
            case 6787:
            case 7203:
            case 7436:
            case 7483:
            case 7503:
            case 7624:
            case 7714:
            case 7806:
            case 8317:
            case 8754:
                result = "MAO";
                break;
            case 5785:
            case 7014:
            case 7279:
            case 8029:
            case 8639:
                result = "LUAN";
                break;
            case 5786:
            case 6269:
                result = "POU";
                break;
            case 5787:
            case 5891:
            case 6280:
                result = "BING";
                break;
            case 5788:
            case 5911:
            case 6067:
            case 6094:
            case 6126:
            case 6151:
            case 6186:
            case 6292:
            case 6451:
            case 6663:
            case 6862:
            case 6875:
            case 6913:
            case 7188:
            case 7212:
            case 7326:
            case 7584:
            case 8048:
            case 8108:
            case 8203:
            case 8331:
                result = "YING";
                break;
            case 5792:
            case 6392:
            case 6481:
            case 6518:
            case 6609:
            case 6679:
            case 6717:
            case 6816:
            case 6879:
            case 7190:
            case 7346:
            case 7385:
            case 7618:
            case 7635:
            case 7646:
            case 7670:
            case 7672:
            case 7679:
            case 8013:
            case 8032:
            case 8041:
            case 8055:
            case 8343:
            case 8513:
            case 8590:
                result = "HU";
                break;
            case 5793:
            case 5988:
            case 6270:
            case 6354:
            case 6803:
            case 8483:
            case 8581:
            case 8764:
                result = "LIE";
                break;
            case 5794:
            case 5823:
            case 6040:
            case 6118:
            case 6226:
            case 6513:
            case 6593:
            case 6963:
            case 7021:
            case 7515:
            case 7662:
            case 7676:
            case 8034:
            case 8079:
            case 8225:
            case 8358:
            case 8444:
            case 8503:
            case 8548:
            case 8549:
            case 8617:
                result = "XIAN";
                break;
            case 5801:
            case 6131:
            case 6534:
            case 6552:
            case 6676:
            case 6704:
            case 6833:
            case 8121:
                result = "SONG";
                break;
            case 5803:
            case 7981:
            case 8314:
            case 8417:
            case 8564:
                result = "ZHONG";
                break;
            case 5804:
            case 6088:
            case 6873:
            case 7452:
            case 7808:
            case 8504:
                result = "MING";
                break;
            case 5806:
            case 5821:
            case 6255:
            case 6414:
            case 7028:
            case 7061:
            case 7278:
            case 7757:
            case 8060:
            case 8201:
            case 8227:
            case 8441:
            case 8658:
            case 8726:
                result = "JIE";
                break;
            case 5809:
            case 6670:
            case 7417:
            case 8178:
                result = "OU";
                break;
            case 5811:
                result = "NE";
                break;
            case 5813:
            case 5932:
            case 5954:
            case 6432:
            case 6756:
            case 7434:
            case 7833:
            case 8202:
            case 8234:
            case 8471:
                result = "HE";
                break;
            case 5815:
            case 7294:
            case 7840:
            case 8341:
                result = "ZHAO";
                break;
            case 5816:
            case 5930:
            case 6201:
            case 6230:
            case 6511:
            case 6573:
            case 6754:
            case 7219:
            case 7479:
            case 7512:
            case 7552:
            case 7678:
            case 7765:
            case 8119:
            case 8248:
            case 8329:
            case 8480:
            case 8636:
            case 8781:
                result = "QU";
                break;
            case 5818:
            case 5831:
            case 5887:
            case 5959:
            case 6237:
            case 6349:
            case 7094:
            case 7460:
                result = "KUANG";
                break;
            case 5822:
            case 6078:
            case 6086:
            case 6205:
            case 6352:
            case 6360:
            case 6425:
            case 6736:
            case 6807:
            case 6811:
            case 6971:
            case 7132:
            case 7185:
            case 7445:
            case 7703:
            case 8219:
            case 8319:
            case 8766:
                result = "HUI";
                break;
            case 5825:
            case 6085:
            case 6710:
            case 7125:
            case 7390:
            case 7816:
            case 7893:
            case 8273:
            case 8360:
            case 8760:
                result = "QUAN";
                break;
            case 5826:
            case 6531:
            case 6571:
            case 7859:
            case 7903:
            case 8361:
                result = "ZHENG";
                break;
            case 5827:
            case 6638:
            case 6752:
            case 6867:
                result = "HUN";
                break;
            case 5828:
            case 5935:
            case 5955:
            case 6203:
            case 6810:
            case 6851:
            case 7179:
            case 7282:
            case 7667:
            case 7776:
            case 8167:
            case 8458:
            case 8515:
                result = "XU";
                break;
            case 5833:
            case 5878:
            case 5924:
            case 7067:
            case 8677:
                result = "ZOU";
                break;
            case 5837:
            case 6123:
            case 6351:
            case 6841:
            case 7309:
            case 7547:
            case 7982:
            case 8255:
                result = "SHEN";
                break;
            case 5839:
            case 6120:
            case 6901:
            case 6968:
            case 7661:
            case 7785:
            case 7801:
                result = "SUI";
                break;
            case 5840:
            case 5863:
            case 6251:
            case 6433:
            case 6923:
            case 7201:
            case 7320:
            case 7755:
            case 8619:
                result = "CHEN";
                break;
            case 5842:
            case 7720:
            case 8529:
            case 8708:
                result = "XUE";
                break;
            case 5847:
            case 5991:
            case 6278:
            case 6577:
            case 6654:
            case 7281:
            case 7907:
            case 8038:
            case 8786:
                result = "AN";
                break;
            case 5849:
            case 6549:
            case 7002:
            case 7060:
            case 7127:
            case 7287:
            case 7402:
            case 7463:
            case 7707:
            case 7786:
            case 7937:
            case 7986:
            case 8172:
            case 8342:
            case 8450:
            case 8484:
            case 8594:
            case 8604:
            case 8623:
            case 8686:
            case 8758:
                result = "ZI";
                break;
            case 5850:
            case 7073:
            case 7490:
            case 7561:
            case 8470:
            case 8568:
                result = "PIAN";
                break;
            case 5851:
            case 6052:
            case 6175:
            case 6641:
            case 7038:
            case 7366:
            case 7950:
            case 7987:
            case 8102:
            case 8182:
            case 8586:
            case 8588:
            case 8765:
                result = "MO";
                break;
            case 5852:
            case 5942:
            case 6148:
            case 6920:
            case 7724:
            case 7885:
            case 8141:
                result = "DANG";
                break;
            case 5854:
            case 5985:
            case 6110:
            case 6173:
            case 6317:
            case 7388:
            case 7459:
            case 7634:
            case 7870:
            case 8307:
            case 8334:
            case 8363:
            case 8525:
            case 8669:
            case 8685:
                result = "SHI";
                break;
            case 5856:
            case 6301:
            case 7247:
            case 7392:
            case 7761:
            case 8049:
            case 8162:
            case 8256:
            case 8487:
                result = "ZHE";
                break;
            case 5858:
                result = "ZEN";
                break;
            case 5862:
            case 6288:
            case 7625:
                result = "ZHAN";
                break;
            case 5865:
            case 6103:
            case 6132:
            case 6468:
            case 6643:
            case 6659:
            case 7138:
            case 7210:
            case 7340:
            case 7465:
            case 7478:
            case 8138:
                result = "JIN";
                break;
            case 5870:
            case 5964:
            case 7851:
            case 8103:
            case 8113:
            case 8418:
                result = "BAN";
                break;
            case 5871:
            case 5967:
            case 6559:
            case 7172:
            case 7868:
            case 8116:
            case 8118:
            case 8401:
            case 8558:
                result = "DIAN";
                break;
            case 5872:
            case 6382:
            case 6460:
            case 6684:
            case 7549:
            case 7681:
                result = "ZUO";
                break;
            case 5874:
            case 6084:
            case 6309:
            case 6712:
            case 7742:
                result = "XING";
                break;
            case 5877:
            case 6233:
            case 6431:
            case 8208:
            case 8411:
            case 8570:
                result = "NIE";
                break;
            case 5879:
            case 7302:
            case 7319:
                result = "CHUI";
                break;
            case 5882:
            case 6569:
            case 6850:
            case 6874:
            case 6956:
            case 7211:
            case 7533:
            case 8105:
            case 8308:
            case 8382:
            case 8692:
                result = "HUANG";
                break;
            case 5885:
            case 6153:
            case 6294:
            case 6759:
            case 6911:
            case 7447:
            case 7642:
            case 8192:
            case 8205:
            case 8232:
            case 8793:
                result = "HAN";
                break;
            case 5886:
            case 6068:
            case 8123:
            case 8243:
            case 8344:
            case 8528:
            case 8638:
                result = "QIONG";
                break;
            case 5888:
            case 6861:
            case 7743:
            case 8294:
                result = "MANG";
                break;
            case 5890:
            case 7242:
            case 7853:
            case 8419:
            case 8648:
                result = "FANG";
                break;
            case 5902:
            case 6223:
            case 6330:
            case 7070:
            case 7536:
            case 7638:
            case 7849:
            case 8544:
            case 8656:
                result = "TAI";
                break;
            case 5907:
            case 6711:
            case 7010:
            case 7492:
            case 7938:
            case 8370:
                result = "QIE";
                break;
            case 5909:
            case 6031:
            case 6581:
            case 6702:
            case 6719:
            case 7101:
            case 7225:
            case 7370:
            case 7432:
            case 7521:
            case 7657:
                result = "YUN";
                break;
            case 5916:
            case 6903:
            case 7428:
            case 7694:
            case 7867:
            case 7936:
            case 8191:
                result = "TAN";
                break;
            case 5918:
            case 6590:
            case 6824:
            case 7280:
            case 7835:
            case 7935:
            case 7952:
            case 8633:
                result = "JUAN";
                break;
            case 5925:
            case 6063:
            case 6342:
            case 6482:
            case 6786:
            case 7117:
            case 7258:
            case 7289:
            case 7418:
            case 8186:
            case 8240:
            case 8465:
            case 8676:
                result = "LING";
                break;
            case 5928:
            case 6140:
            case 6307:
            case 6487:
            case 6621:
            case 6801:
            case 6829:
            case 6881:
            case 6930:
            case 6953:
            case 7157:
            case 7944:
            case 8673:
            case 8763:
                result = "HUAN";
                break;
            case 5929:
            case 6104:
            case 8618:
                result = "MAI";
                break;
            case 5931:
            case 6070:
            case 6891:
            case 7228:
            case 8366:
            case 8425:
                result = "SHAO";
                break;
            case 5934:
            case 6189:
            case 6211:
            case 6734:
            case 7592:
            case 7770:
            case 8221:
            case 8276:
            case 8323:
            case 8427:
            case 8431:
                result = "MENG";
                break;
            case 5937:
            case 6220:
            case 6418:
            case 6453:
            case 6640:
            case 6849:
            case 7612:
            case 7804:
            case 7943:
            case 8284:
                result = "SOU";
                break;
            case 5946:
            case 5948:
            case 7458:
            case 7928:
                result = "BEN";
                break;
            case 5950:
            case 7732:
                result = "FA";
                break;
            case 5958:
            case 6172:
            case 6805:
            case 7139:
            case 7269:
            case 7327:
            case 7384:
            case 7466:
            case 7551:
            case 7562:
            case 7685:
            case 7819:
            case 8001:
            case 8018:
            case 8380:
                result = "ZHEN";
                break;
            case 5965:
            case 6053:
            case 6247:
            case 6306:
            case 6779:
            case 6838:
            case 6887:
            case 7104:
            case 7347:
            case 7426:
            case 7723:
            case 8065:
            case 8491:
                result = "GAN";
                break;
            case 5966:
            case 6055:
            case 6781:
            case 7171:
            case 7248:
            case 7542:
            case 7735:
            case 8110:
                result = "LONG";
                break;
            case 5968:
            case 6303:
            case 6464:
            case 6782:
            case 6843:
            case 6885:
            case 6954:
            case 7220:
            case 7251:
            case 7354:
            case 7391:
            case 7404:
            case 7510:
            case 7545:
            case 7969:
            case 8021:
            case 8056:
            case 8392:
            case 8421:
            case 8652:
                result = "LU";
                break;
            case 5969:
            case 7726:
                result = "CHE";
                break;
            case 5974:
            case 6254:
            case 6427:
            case 6514:
            case 6658:
            case 6959:
            case 7033:
            case 7081:
            case 7365:
            case 8190:
            case 8292:
            case 8643:
            case 8701:
            case 8773:
                result = "AO";
                break;
            case 5976:
            case 6006:
            case 6273:
            case 6409:
            case 7526:
            case 8012:
            case 8183:
            case 8562:
            case 8688:
                result = "DIE";
                break;
            case 5977:
            case 6343:
            case 6520:
            case 6528:
            case 7517:
            case 7543:
            case 7556:
            case 7747:
            case 8020:
                result = "DONG";
                break;
            case 5980:
            case 7120:
            case 7368:
            case 7656:
            case 8592:
                result = "SHANG";
                break;
            case 5989:
            case 6011:
            case 6282:
            case 6768:
            case 7034:
            case 7205:
            case 7358:
            case 7528:
            case 7783:
            case 8016:
            case 8302:
            case 8378:
            case 8629:
                result = "YUAN";
                break;
            case 6001:
            case 6456:
            case 6681:
            case 8318:
                result = "PENG";
                break;
            case 6002:
            case 6117:
            case 6143:
            case 7842:
            case 8509:
                result = "TU";
                break;
            case 6003:
            case 7150:
            case 7156:
            case 7593:
            case 8094:
            case 8694:
                result = "SAO";
                break;
            case 6004:
            case 6316:
            case 6523:
            case 6942:
            case 7110:
            case 7173:
            case 8776:
                result = "DAI";
                break;
            case 6009:
            case 6565:
            case 6943:
            case 8090:
            case 8383:
            case 8455:
            case 8655:
            case 8731:
                result = "HOU";
                break;
            case 6012:
            case 6503:
            case 7147:
            case 7655:
            case 7960:
            case 8209:
            case 8293:
            case 8709:
            case 8720:
                result = "MAN";
                break;
            case 6022:
            case 6429:
            case 6834:
            case 7292:
            case 7525:
            case 8328:
            case 8338:
            case 8739:
            case 8782:
                result = "DU";
                break;
            // 6026 is row 60, cell 26, from bytes 0xDC 0xBA. XIONG is otherwise produced by the
            // range 4854 to 4860 under default.
            case 6026:
                result = "XIONG";
                break;
            case 6028:
            case 6157:
            case 6635:
            case 6652:
            case 7088:
            case 7129:
            case 8313:
            case 8663:
            case 8747:
                result = "XIANG";
                break;
            case 6032:
            case 6584:
            case 6713:
            case 6839:
            case 6990:
            case 7119:
            case 7328:
            case 7572:
            case 7619:
            case 7673:
            case 7948:
            case 8082:
            case 8267:
            case 8385:
            case 8468:
            case 8613:
            case 8678:
                result = "FEI";
                break;
            case 6039:
            case 6208:
            case 7236:
            case 7803:
            case 8224:
                result = "RUI";
                break;
            case 6042:
            case 6840:
            case 7085:
            case 7193:
            case 7214:
            case 7240:
                result = "CONG";
                break;
            case 6043:
            case 6276:
            case 6336:
            case 6426:
            case 6463:
            case 6858:
            case 7353:
            case 7923:
            case 8291:
            case 8432:
                result = "QIN";
                break;
            case 6050:
            case 6202:
            case 6321:
            case 7778:
            case 8356:
                result = "KOU";
                break;
            case 6054:
            case 7513:
                result = "PIE";
                break;
            case 6056:
            case 6135:
            case 6517:
            case 7857:
            case 8446:
            case 8649:
            case 8741:
                result = "BA";
                break;
            case 6059:
            case 8237:
            case 8755:
                result = "RAN";
                break;
            case 6060:
            case 6485:
            case 7349:
            case 7764:
            case 8263:
            case 8332:
            case 8368:
            case 8605:
            case 8675:
            case 8784:
                result = "QING";
                break;
            case 6064:
            case 7053:
            case 7569:
            case 8433:
                result = "NIAO";
                break;
            case 6069:
            case 6526:
            case 6741:
            case 6793:
            case 7137:
            case 7168:
            case 7175:
            case 7710:
            case 8628:
            case 8710:
                result = "MIN";
                break;
            case 6073:
            case 7012:
            case 7267:
                result = "RAO";
                break;
            case 6075:
            case 6358:
            case 7684:
            case 8043:
            case 8457:
                result = "4337 \ufffd\ufffd";
                break;
            case 6080:
            case 6167:
            case 7035:
            case 7272:
            case 7890:
            case 8249:
            case 8610:
                result = "TING";
                break;
            case 6091:
            case 6671:
            case 6731:
            case 8409:
            case 8430:
                result = "CHONG";
                break;
            case 6092:
            case 6814:
            case 7113:
            case 7154:
            case 7481:
            case 7768:
            case 8180:
            case 8461:
            case 8488:
                result = "JIANG";
                break;
            case 6105:
            case 6588:
            case 6624:
            case 7330:
            case 8632:
                result = "SUN";
                break;
            case 6107:
            case 6390:
            case 7008:
            case 7091:
            case 7107:
            case 7548:
            case 7756:
            case 8406:
            case 8492:
                result = "ZHOU";
                break;
            case 6114:
            case 6550:
            case 6613:
            case 6828:
            case 6856:
            case 7325:
            case 7949:
            case 8044:
            case 8139:
            case 8740:
                result = "MEI";
                break;
            case 6127:
            case 8040:
            case 8277:
                result = "CHUN";
                break;
            case 6138:
            case 8749:
                result = "TIE";
                break;
            case 6145:
            case 6393:
            case 6718:
            case 7213:
            case 7333:
            case 7505:
            case 8631:
                result = "CUI";
                break;
            case 6154:
            case 8736:
                result = "QIA";
                break;
            case 6165:
            case 7063:
            case 7650:
            case 8017:
            case 8157:
            case 8532:
            case 8621:
                result = "BAO";
                break;
            case 6166:
            case 7243:
            case 8365:
                result = "PA";
                break;
            case 6174:
            case 6224:
            case 6473:
            case 6818:
            case 6865:
            case 6906:
            case 7140:
            case 7908:
            case 8164:
            case 8212:
                result = "RU";
                break;
            // EN comes from 6176 and 6284 here, and from the single code 2287 in the range chain.
            case 6176:
            case 6284:
                result = "EN";
                break;
            case 6178:
            case 6219:
                result = "WENG";
                break;
            case 6179:
            case 6222:
            case 6438:
            case 6467:
            case 6909:
            case 6916:
            case 7427:
            case 8009:
            case 8211:
            case 8226:
                result = "HAO";
                break;
            case 6180:
            case 6562:
            case 6607:
            case 7367:
            case 8501:
            case 8530:
            case 8577:
                result = "CU";
                break;
            case 6182:
            case 6826:
                result = "BANG";
                break;
            case 6184:
            case 6287:
            case 6989:
            case 7335:
            case 7869:
                result = "SHUO";
                break;
            case 6190:
            case 8128:
            case 8229:
            case 8391:
                result = "DOU";
                break;
            case 6194:
            case 6388:
            case 6555:
            case 6662:
            case 6733:
            case 6964:
            case 7361:
            case 7405:
            case 7602:
            case 7812:
            case 8452:
            case 8579:
            case 8775:
                result = "LIN";
                break;
            case 6204:
            case 6245:
            case 6458:
            case 6618:
            case 6928:
            case 7152:
            case 7841:
            case 8051:
                result = "LIAO";
                break;
            // 6209 is row 62, cell 9, from bytes 0xDE 0xA9. ZUI also comes from the range 5576 to
            // 5579.
            case 6209:
                result = "ZUI";
                break;
            case 6212:
            case 6232:
            case 6506:
            case 7283:
            case 7660:
            case 7818:
            case 8576:
                result = "FAN";
                break;
            case 6231:
            case 7181:
            case 7276:
                result = "HENG";
                break;
            case 6239:
            case 6353:
            case 6410:
            case 6682:
            case 7007:
            case 8155:
            case 8346:
            case 8716:
            case 8718:
                result = "DA";
                break;
            case 6242:
            case 7064:
            case 7416:
                result = "ZANG";
                break;
            case 6243:
            case 6583:
            case 6650:
            case 7567:
            case 8069:
                result = "PAO";
                break;
            case 6246:
            case 7056:
            case 7057:
            case 7424:
            case 7837:
                result = "GA";
                break;
            case 6249:
            case 7643:
            case 7715:
            case 7845:
                result = "MEN";
                break;
            case 6250:
            case 6972:
                result = "TUAN";
                break;
            case 6253:
            case 7016:
            case 7041:
            case 7315:
            case 7482:
            case 8213:
                result = "PIN";
                break;
            case 6257:
            case 6338:
                result = "ZA";
                break;
            case 6260:
            case 8168:
            case 8362:
            case 8769:
                result = "JUN";
                break;
            case 6261:
            case 6735:
            case 6757:
            case 7369:
            case 7817:
                result = "TIAN";
                break;
            case 6263:
            case 6440:
            case 7040:
            case 7208:
            case 7451:
            case 7733:
            case 7945:
            case 8616:
                result = "AI";
                break;
            case 6264:
            case 7539:
            case 7953:
            case 8136:
                result = "NA";
                break;
            case 6267:
            case 6334:
            case 7494:
                result = "BAI";
                break;
            case 6274:
            case 6324:
            case 6369:
            case 6378:
            case 6610:
            case 7736:
            case 8068:
            case 8238:
            // 8794 is row 87, cell 94, from bytes 0xF7 0xFE, and it is the largest listed code.
            // Larger values, such as 8795 from trail byte 0xFF or any code from lead bytes 0xF8
            // and up, reach default, match no range and return "?".
            case 8794:
                result = "ZHA";
                break;
            case 6285:
            case 6408:
            case 7590:
            case 8563:
                result = "CHUAI";
                break;
            case 6290:
            case 7763:
            case 8210:
                result = "SANG";
                break;
            case 6304:
            case 7355:
            case 8714:
                result = "ZUN";
                break;
            case 6312:
            case 7158:
            case 8582:
                result = "ZUAN";
                break;
            case 6313:
            case 6476:
            case 6646:
            case 7457:
                result = "NANG";
                break;
            case 6315:
            case 7693:
            case 7911:
                result = "TE";
                break;
            case 6318:
            case 6945:
            case 7419:
            case 7446:
            case 7848:
            case 7863:
            case 8519:
                result = "BU";
                break;
            case 6322:
            case 6665:
            case 7514:
            case 8478:
                result = "DAO";
                break;
            // A is also returned for codes 1601 and 1602 by the first range under default.
            // getFirstPinYinLetter gives A for all of them.
            case 6325:
            case 6436:
            case 7571:
            case 7925:
                result = "A";
                break;
            // 6328 is row 63, cell 28, from bytes 0xDF 0xBC. A result here can be a single
            // consonant, so callers cannot assume a vowel; getFirstPinYinLetter simply returns M
            // for it.
            case 6328:
                result = "M";
                break;
            case 6340:
            case 6582:
            case 6958:
            case 7206:
            case 7252:
            case 7744:
            case 8093:
            case 8333:
            case 8779:
                result = "XIA";
                break;
            case 6345:
            case 6365:
            case 6785:
            case 7122:
            case 7876:
            case 8154:
            case 8566:
                result = "DUO";
                break;
            case 6356:
            case 6537:
            case 6876:
            case 6948:
            case 7071:
            case 7115:
            case 7241:
            case 7253:
            case 8257:
            case 8367:
            case 8379:
            case 8744:
                result = "XIAO";
                break;
            case 6359:
            case 6578:
            case 7270:
            case 7555:
                result = "GUANG";
                break;
            case 6361:
            case 6522:
            case 6642:
            case 6651:
            case 6869:
            case 8028:
            case 8587:
            case 8759:
                result = "XIU";
                break;
            case 6373:
            case 6579:
            case 7054:
            case 7231:
            case 8301:
                result = "MA";
                break;
            case 6376:
            case 6657:
            case 7114:
            case 8665:
                result = "GENG";
                break;
            case 6379:
            case 6434:
            case 6442:
            case 7022:
            case 7288:
            case 7792:
            case 8440:
                result = "SUO";
                break;
            case 6380:
                result = "ZAO";
                break;
            case 6387:
            case 6967:
            case 7131:
            case 7149:
            case 7234:
            case 7721:
            case 7780:
            case 8037:
                result = "MIAO";
                break;
            case 6389:
            case 6645:
            case 8207:
                result = "ZHUAN";
                break;
            case 6394:
            case 7606:
            case 7901:
            case 8080:
            case 8436:
            case 8614:
            case 8672:
                result = "SHA";
                break;
            // 6401 is row 64, cell 1, from bytes 0xE0 0xA1. YO also comes from the single code
            // 5120 in the range chain.
            case 6401:
                result = "YO";
                break;
            case 6407:
                result = "SHUA";
                break;
            case 6411:
            case 6478:
            case 6479:
            case 7310:
            case 7578:
            case 8279:
            case 8486:
                result = "NAN";
                break;
            case 6424:
            case 6462:
                result = "O";
                break;
            case 6430:
            case 6519:
            case 6701:
            case 6859:
            case 7076:
            case 7128:
            case 7170:
            case 7380:
            case 7520:
            case 7807:
            case 7861:
            case 7930:
            case 7993:
            case 8066:
            case 8129:
            case 8204:
            case 8282:
            case 8733:
                result = "KE";
                break;
            // 6437 is row 64, cell 37, from bytes 0xE0 0xC5. Like M above, the result is one
            // consonant.
            case 6437:
                result = "N";
                break;
            case 6439:
                result = "DIA";
                break;
            case 6443:
            case 7560:
            case 8516:
                result = "HAI";
                break;
            case 6446:
            case 6490:
            case 7623:
            case 7934:
            case 8512:
            case 8612:
                result = "PEI";
                break;
            case 6448:
            case 6878:
            case 8309:
            case 8429:
                result = "CAO";
                break;
            case 6452:
            case 7420:
                result = "BENG";
                break;
            case 6465:
                result = "CENG";
                break;
            case 6466:
            case 6556:
            case 7413:
            case 7767:
            case 7975:
            case 8403:
                result = "DENG";
                break;
            case 6471:
                result = "SAI";
                break;
            case 6474:
            case 7769:
                result = "CA";
                break;
            case 6515:
            case 6825:
                result = "CEN";
                break;
            case 6541:
            case 6585:
            case 7337:
            case 7532:
            case 8278:
                result = "RONG";
                break;
            case 6544:
            case 7162:
                result = "ZAI";
                break;
            case 6551:
            case 7441:
            case 7782:
            case 8347:
                result = "SHENG";
                break;
            case 6561:
            case 6872:
            case 6944:
            case 8306:
                result = "PANG";
                break;
            case 6564:
            case 6683:
            case 7630:
            case 7640:
            case 7706:
            case 8253:
            case 8717:
                result = "YANG";
                break;
            case 6580:
            case 6678:
            case 7004:
                result = "NIU";
                break;
            case 6587:
            case 7123:
            case 8428:
                result = "SHOU";
                break;
            case 6601:
                result = "SUAN";
                break;
            case 6622:
            case 6955:
            case 7516:
            case 7843:
            case 8413:
                result = "CHUAN";
                break;
            case 6639:
            case 6766:
            case 7017:
            case 7230:
            case 7311:
            case 7322:
            case 7363:
            case 7942:
            case 7979:
            case 8135:
                result = "CHA";
                break;
            case 6644:
            case 7507:
            case 8454:
                result = "SAN";
                break;
            case 6666:
            case 8169:
                result = "CUN";
                break;
            case 6675:
                result = "CHUANG";
                break;
            case 6687:
            case 7443:
            case 8173:
                result = "CHAO";
                break;
            case 6692:
                result = "CE";
                break;
            case 6723:
            case 7077:
            case 7136:
                result = "ZHUI";
                break;
            case 6737:
            case 6844:
                result = "SHUAN";
                break;
            case 6743:
            case 6866:
            case 6961:
            case 7329:
            case 7719:
            case 7872:
            case 8533:
            case 8703:
                result = "TA";
                break;
            case 6744:
            case 7321:
            case 7586:
            case 7918:
            case 7989:
            case 8158:
                result = "L\ufffd\ufffd";
                break;
            case 6755:
            case 6758:
            case 7708:
                result = "QUE";
                break;
            case 6761:
            case 6790:
            case 8140:
            case 8165:
            case 8320:
            case 8571:
                result = "PAN";
                break;
            case 6762:
            case 7045:
            case 7341:
            case 7408:
            case 7633:
            case 7926:
            case 7947:
            case 7974:
            case 8163:
            case 8262:
            case 8439:
            case 8536:
                result = "QIANG";
                break;
            case 6770:
            case 6837:
            case 6847:
            case 7579:
            case 7777:
                result = "MIAN";
                break;
            case 6771:
            case 7632:
            case 7727:
            case 7766:
            case 7779:
            case 7970:
            case 8527:
                result = "DUN";
                break;
            case 6776:
            case 7112:
            case 8194:
                result = "HANG";
                break;
            case 6815:
            case 6962:
            case 7082:
            case 7124:
            case 7628:
            case 7654:
            case 7919:
            case 7954:
            case 8050:
            case 8644:
                result = "LIU";
                break;
            case 6852:
                result = "PEN";
                break;
            case 6936:
            case 7671:
                result = "JIONG";
                break;
            case 6950:
                result = "QUN";
                break;
            case 6974:
            case 7264:
            case 7491:
            case 7877:
                result = "KAO";
                break;
            case 6978:
            case 7078:
            case 7218:
            case 8451:
            case 8785:
                result = "CAN";
                break;
            case 6983:
            case 7032:
            case 7059:
            case 7069:
                result = "NU";
                break;
            case 7027:
            case 7084:
            case 7609:
            case 7613:
            case 7958:
            case 7980:
            case 8106:
            case 8149:
            case 8707:
            case 8752:
                result = "BIAO";
                break;
            // 7055 is row 70, cell 55, from bytes 0xE6 0xD7, and it is the only listed code for
            // SHUANG. The range 4310 to 4312 also gives SHUANG.
            case 7055:
                result = "SHUANG";
                break;
            case 7072:
            case 7275:
            case 7725:
            case 7892:
                result = "HUA";
                break;
            case 7153:
            case 7421:
            case 7832:
            case 7913:
                result = "ZENG";
                break;
            case 7178:
            case 7537:
            case 8228:
            case 8601:
                result = "GONG";
                break;
            case 7222:
            case 7435:
            case 8402:
            case 8456:
            case 8485:
            case 8641:
                result = "ZAN";
                break;
            case 7308:
            case 7403:
            case 7577:
                result = "COU";
                break;
            case 7318:
            case 7649:
            case 8393:
                result = "DUAN";
                break;
            case 7401:
            case 8554:
            case 8626:
                result = "CHUO";
                break;
            case 7535:
                result = "RUAN";
                break;
            case 7538:
            case 8124:
                result = "ZHUN";
                break;
            case 7588:
                result = "TENG";
                break;
            case 7653:
                result = "TUI";
                break;
            case 7692:
            case 8006:
                result = "RANG";
                break;
            case 7701:
            case 7713:
            case 7752:
                result = "DUI";
                break;
            case 7704:
            case 7847:
            case 8412:
                result = "N\ufffd\ufffd";
                break;
            case 7705:
                result = "NEN";
                break;
            case 7716:
            case 7824:
            case 8364:
                result = "GANG";
                break;
            case 7746:
            case 8109:
                result = "ZHAI";
                break;
            case 7822:
            case 7855:
            case 8727:
                result = "TOU";
                break;
            case 7886:
            case 8585:
            case 8684:
                result = "DIAO";
                break;
            case 7891:
                result = "DIU";
                break;
            case 7894:
                result = "HA";
                break;
            case 7912:
                result = "KENG";
                break;
            case 7929:
                result = "DE";
                break;
            case 8144:
                result = "KEN";
                break;
            case 8181:
                result = "NOU";
                break;
            case 8316:
                result = "SHUAI";
                break;
            case 8330:
                result = "FOU";
                break;
            case 8459:
            case 8569:
            case 8723:
                result = "ROU";
                break;
            case 8507:
                result = "SHAI";
                break;
            case 8531:
                result = "BIE";
                break;
            // 8555 is row 85, cell 55, from bytes 0xF5 0xD7. HUAI also comes from the range 2717
            // to 2721.
            case 8555:
                result = "HUAI";
                break;
            // 8737 is row 87, cell 37, from bytes 0xF7 0xC5, and it is the last group in the
            // switch. Because groups may appear in any order, a new code can be added to any group
            // without moving others.
            case 8737:
                result = "KUAN";
                break;
            // Reached by every code without a label: all codes below 5601 and any unlisted code
            // from 5601 upward. The chain tests ascending ranges with inclusive bounds and stops
            // at the first one that holds. Codes past 5589 pass every test and keep the empty
            // result, because the QIA branch at the end only takes 3894, 3901 and 3902.
            default:
                // 1601, row 16 cell 1 (bytes 0xB0 0xA1), is the lowest code any branch accepts.
                // Lead bytes 0xA1 to 0xAF, rows 1 to 15, give codes 101 to 1595, which match
                // nothing and return "?".
                if (code >= 1601 && code <= 1602) {
                    result = "A";
                } else if (code >= 1603 && code <= 1615) {
                    // AI starts at 1603, right after the last A code 1602. Where ranges abut like
                    // this, no code between them is left without a syllable.
                    result = "AI";
                } else if (code >= 1616 && code <= 1624) {
                    result = "AN";
                } else if (code >= 1625 && code <= 1627) {
                    result = "ANG";
                } else if (code >= 1628 && code <= 1636) {
                    result = "AO";
                } else if (code >= 1637 && code <= 1654) {
                    // Bounds are inclusive on both ends: 1637 and 1654 give BA. 1636 was already
                    // taken by AO above, and 1655 goes on to BAI.
                    result = "BA";
                } else if (code >= 1655 && code <= 1662) {
                    result = "BAI";
                } else if (code >= 1663 && code <= 1677) {
                    result = "BAN";
                } else if (code >= 1678 && code <= 1689) {
                    result = "BANG";
                } else if (code >= 1690 && code <= 1712) {
                    result = "BAO";
                } else if (code >= 1713 && code <= 1727) {
                    result = "BEI";
                } else if (code >= 1728 && code <= 1731) {
                    result = "BEN";
                } else if (code >= 1732 && code <= 1737) {
                    result = "BENG";
                } else if (code >= 1738 && code <= 1761) {
                    result = "BI";
                } else if (code >= 1762 && code <= 1773) {
                    result = "BIAN";
                } else if (code >= 1774 && code <= 1777) {
                    result = "BIAO";
                } else if (code >= 1778 && code <= 1781) {
                    result = "BIE";
                } else if (code >= 1782 && code <= 1787) {
                    result = "BIN";
                } else if (code >= 1788 && code <= 1794) {
                    // Bytes 0xB1 0xFF give row 17, cell 95, code 1795. That value lies above this
                    // range and below the next one, so 1795 to 1800 return "?".
                    result = "BING";
                } else if (code >= 1801 && code <= 1802) {
                    // BING resumes in row 18. 1801 and 1802 come from lead byte 0xB2 with trail
                    // bytes 0xA1 and 0xA2, so one syllable needs two branches when its codes sit
                    // on both sides of a row break.
                    result = "BING";
                } else if (code >= 1803 && code <= 1821) {
                    result = "BO";
                } else if (code >= 1822 && code <= 1832) {
                    result = "BU";
                } else if (code == 1833) {
                    // A range of one code is written as an equality test. 1833 is row 18, cell 33,
                    // from bytes 0xB2 0xC1.
                    result = "CA";
                } else if (code >= 1834 && code <= 1844) {
                    result = "CAI";
                } else if (code >= 1845 && code <= 1851) {
                    result = "CAN";
                } else if (code >= 1852 && code <= 1856) {
                    result = "CANG";
                } else if (code >= 1857 && code <= 1861) {
                    result = "CAO";
                } else if (code >= 1862 && code <= 1866) {
                    result = "CE";
                } else if (code >= 1867 && code <= 1868) {
                    result = "CENG";
                } else if (code >= 1869 && code <= 1879) {
                    result = "CHA";
                } else if (code >= 1880 && code <= 1882) {
                    result = "CHAI";
                } else if (code >= 1883 && code <= 1892) {
                    result = "CHAN";
                } else if (code >= 1893 && code <= 1911) {
                    result = "CHANG";
                } else if (code >= 1912 && code <= 1920) {
                    result = "CHAO";
                } else if (code >= 1921 && code <= 1926) {
                    result = "CHE";
                } else if (code >= 1927 && code <= 1936) {
                    result = "CHEN";
                } else if (code >= 1937 && code <= 1951) {
                    result = "CHENG";
                } else if (code >= 1952 && code <= 1967) {
                    result = "CHI";
                } else if (code >= 1968 && code <= 1972) {
                    result = "CHONG";
                } else if (code >= 1973 && code <= 1984) {
                    result = "CHOU";
                } else if (code >= 1985 && code <= 2006) {
                    // The range 1985 to 2006 runs from row 19, cell 85 into row 20, cell 6 in one
                    // test. It therefore also contains the in-between values 1995 to 2000, which
                    // lie past row 19's cells.
                    result = "CHU";
                } else if (code == 2007) {
                    result = "CHUAI";
                } else if (code >= 2008 && code <= 2014) {
                    result = "CHUAN";
                } else if (code >= 2015 && code <= 2020) {
                    result = "CHUANG";
                } else if (code >= 2021 && code <= 2025) {
                    result = "CHUI";
                } else if (code >= 2026 && code <= 2032) {
                    result = "CHUN";
                } else if (code >= 2033 && code <= 2034) {
                    result = "CHUO";
                } else if (code >= 2035 && code <= 2046) {
                    result = "CI";
                } else if (code >= 2047 && code <= 2052) {
                    result = "CONG";
                } else if (code >= 2054 && code <= 2057) {
                    // CONG stops at 2052 and CU starts at 2054. 2053 (row 20, cell 53, bytes 0xB4
                    // 0xD5) therefore matches no branch and gives "?".
                    result = "CU";
                } else if (code >= 2058 && code <= 2060) {
                    result = "CUAN";
                } else if (code >= 2061 && code <= 2068) {
                    result = "CUI";
                } else if (code >= 2069 && code <= 2071) {
                    result = "CUN";
                } else if (code >= 2072 && code <= 2077) {
                    result = "CUO";
                } else if (code >= 2078 && code <= 2083) {
                    result = "DA";
                } else if (code >= 2084 && code <= 2094) {
                    result = "DAI";
                } else if (code >= 2102 && code <= 2116) {
                    // DAI ends at 2094 and DAN starts at 2102. 2095 and 2101 (bytes 0xB5 0xA1)
                    // both fall into that gap and return "?"; the values between them cannot be
                    // produced.
                    result = "DAN";
                } else if (code >= 2117 && code <= 2121) {
                    result = "DANG";
                } else if (code >= 2122 && code <= 2133) {
                    result = "DAO";
                } else if (code >= 2134 && code <= 2136) {
                    result = "DE";
                } else if (code >= 2137 && code <= 2143) {
                    result = "DENG";
                } else if (code >= 2144 && code <= 2162) {
                    result = "DI";
                } else if (code >= 2163 && code <= 2178) {
                    result = "DIAN";
                } else if (code >= 2179 && code <= 2187) {
                    result = "DIAO";
                } else if (code >= 2188 && code <= 2194) {
                    result = "DIE";
                } else if (code >= 2201 && code <= 2209) {
                    // 2201 is the first cell of row 22, bytes 0xB6 0xA1. Codes 2195 to 2200 lie
                    // between DIE and DING and return "?".
                    result = "DING";
                } else if (code == 2210) {
                    // DIU is a single code, 2210, row 22 cell 10, bytes 0xB6 0xAA.
                    result = "DIU";
                } else if (code >= 2211 && code <= 2220) {
                    result = "DONG";
                } else if (code >= 2221 && code <= 2227) {
                    result = "DOU";
                } else if (code >= 2228 && code <= 2242) {
                    result = "DU";
                } else if (code >= 2243 && code <= 2248) {
                    result = "DUAN";
                } else if (code >= 2249 && code <= 2252) {
                    result = "DUI";
                } else if (code >= 2253 && code <= 2261) {
                    result = "DUN";
                } else if (code >= 2262 && code <= 2273) {
                    result = "DUO";
                } else if (code >= 2274 && code <= 2286) {
                    result = "E";
                } else if (code == 2287) {
                    // EN is the single code 2287, directly after E's last code 2286.
                    result = "EN";
                } else if (code >= 2231 && code <= 2301) {
                    result = "ER";
                } else if (code >= 2302 && code <= 2309) {
                    result = "FA";
                } else if (code >= 2310 && code <= 2326) {
                    result = "FAN";
                } else if (code >= 2327 && code <= 2337) {
                    result = "FANG";
                } else if (code >= 2338 && code <= 2349) {
                    result = "FEI";
                } else if (code >= 2350 && code <= 2364) {
                    result = "FEN";
                } else if (code >= 2365 && code <= 2379) {
                    result = "FENG";
                } else if (code == 2380) {
                    // FO and FOU each hold one code, 2380 and 2381. These two equality tests sit
                    // between the FENG and FU ranges, so moving either one changes which branch
                    // takes it.
                    result = "FO";
                } else if (code == 2381) {
                    result = "FOU";
                } else if (code >= 2382 && code <= 2432) {
                    // One test crosses from row 23 into row 24, so it accepts 2432 - 2382 + 1 = 51
                    // values, including 2395 to 2400. Of those, only 2395 can be produced (trail
                    // byte 0xFF), since a cell never exceeds 95.
                    result = "FU";
                } else if (code >= 2435 && code <= 2440) {
                    // 2433 and 2434 lie between the end of FU and the start of GAI and return "?".
                    result = "GAI";
                } else if (code >= 2441 && code <= 2451) {
                    result = "GAN";
                } else if (code >= 2452 && code <= 2460) {
                    result = "GANG";
                } else if (code >= 2461 && code <= 2470) {
                    result = "GAO";
                } else if (code >= 2471 && code <= 2487) {
                    result = "GE";
                } else if (code == 2488) {
                    // GEI is the single code 2488, row 24 cell 88, bytes 0xB8 0xF8.
                    result = "GEI";
                } else if (code >= 2489 && code <= 2490) {
                    result = "GEN";
                } else if (code >= 2491 && code <= 2503) {
                    result = "GENG";
                } else if (code >= 2504 && code <= 2518) {
                    result = "GONG";
                } else if (code >= 2519 && code <= 2527) {
                    result = "GOU";
                } else if (code >= 2528 && code <= 2545) {
                    result = "GU";
                } else if (code >= 2546 && code <= 2551) {
                    result = "GUA";
                } else if (code >= 2552 && code <= 2554) {
                    result = "GUAI";
                } else if (code >= 2555 && code <= 2565) {
                    result = "GUAN";
                } else if (code >= 2566 && code <= 2568) {
                    result = "GUANG";
                } else if (code >= 2569 && code <= 2584) {
                    result = "GUI";
                } else if (code >= 2585 && code <= 2587) {
                    result = "GUN";
                } else if (code >= 2588 && code <= 2593) {
                    result = "GUO";
                } else if (code == 2594) {
                    // HA holds only 2594, row 25 cell 94, bytes 0xB9 0xFE.
                    result = "HA";
                } else if (code >= 2601 && code <= 2607) {
                    // HAI starts at 2601, the first cell of row 26. 2595 to 2600 therefore fall
                    // through to "?", and only 2595 of them can arise.
                    result = "HAI";
                } else if (code >= 2608 && code <= 2626) {
                    result = "HAN";
                } else if (code >= 2627 && code <= 2629) {
                    result = "HANG";
                } else if (code >= 2630 && code <= 2638) {
                    result = "HAO";
                } else if (code >= 2639 && code <= 2656) {
                    result = "HE";
                } else if (code >= 2657 && code <= 2658) {
                    result = "HEI";
                } else if (code >= 2659 && code <= 2662) {
                    result = "HEN";
                } else if (code >= 2663 && code <= 2667) {
                    result = "HENG";
                } else if (code >= 2668 && code <= 2676) {
                    result = "HONG";
                } else if (code >= 2677 && code <= 2683) {
                    result = "HOU";
                } else if (code >= 2684 && code <= 2707) {
                    result = "HU";
                } else if (code >= 2708 && code <= 2716) {
                    result = "HUA";
                } else if (code >= 2717 && code <= 2721) {
                    result = "HUAI";
                } else if (code >= 2722 && code <= 2735) {
                    result = "HUAN";
                } else if (code >= 2736 && code <= 2749) {
                    result = "HUANG";
                } else if (code >= 2750 && code <= 2770) {
                    result = "HUI";
                } else if (code >= 2771 && code <= 2776) {
                    result = "HUN";
                } else if (code >= 2777 && code <= 2786) {
                    result = "HUO";
                } else if (code >= 2787 && code <= 2845) {
                    // Example: bytes 0xBC 0xA1 give n = 188 - 160 = 28 and m - 160 = 1, so the
                    // code is 2801. That lies inside 2787 to 2845 and returns JI. This range spans
                    // the end of row 27 and the start of row 28, 59 values in one test.
                    result = "JI";
                } else if (code >= 2846 && code <= 2862) {
                    result = "JIA";
                } else if (code >= 2863 && code <= 2908) {
                    // JIAN spans 2908 - 2863 + 1 = 46 values, from row 28 cell 63 into row 29 cell
                    // 8, again in one test across the row break.
                    result = "JIAN";
                } else if (code >= 2909 && code <= 2921) {
                    result = "JIANG";
                } else if (code >= 2922 && code <= 2949) {
                    result = "JIAO";
                } else if (code >= 2950 && code <= 2976) {
                    result = "JIE";
                } else if (code >= 2977 && code <= 3002) {
                    result = "JIN";
                } else if (code >= 3003 && code <= 3027) {
                    result = "JING";
                } else if (code >= 3028 && code <= 3029) {
                    result = "JIONG";
                } else if (code >= 3030 && code <= 3046) {
                    result = "JIU";
                } else if (code >= 3047 && code <= 3071) {
                    result = "JU";
                } else if (code >= 3072 && code <= 3078) {
                    result = "JUAN";
                } else if (code >= 3079 && code <= 3088) {
                    result = "JUE";
                } else if (code >= 3089 && code <= 3105) {
                    result = "JUN";
                } else if (code >= 3106 && code <= 3109) {
                    result = "KA";
                } else if (code >= 3110 && code <= 3114) {
                    result = "KAI";
                } else if (code >= 3115 && code <= 3120) {
                    result = "KAN";
                } else if (code >= 3121 && code <= 3127) {
                    result = "KANG";
                } else if (code >= 3128 && code <= 3131) {
                    result = "KAO";
                } else if (code >= 3132 && code <= 3146) {
                    result = "KE";
                } else if (code >= 3147 && code <= 3150) {
                    result = "KEN";
                } else if (code >= 3151 && code <= 3152) {
                    result = "KENG";
                } else if (code >= 3153 && code <= 3156) {
                    result = "KONG";
                } else if (code >= 3157 && code <= 3160) {
                    result = "KOU";
                } else if (code >= 3161 && code <= 3167) {
                    result = "KU";
                } else if (code >= 3168 && code <= 3172) {
                    result = "KUA";
                } else if (code >= 3173 && code <= 3176) {
                    result = "KUAI";
                } else if (code >= 3177 && code <= 3178) {
                    result = "KUAN";
                } else if (code >= 3179 && code <= 3186) {
                    result = "KUANG";
                } else if (code >= 3187 && code <= 3203) {
                    result = "KUI";
                } else if (code >= 3204 && code <= 3207) {
                    result = "KUN";
                } else if (code >= 3208 && code <= 3211) {
                    result = "KUO";
                } else if (code >= 3212 && code <= 3218) {
                    result = "LA";
                } else if (code >= 3219 && code <= 3221) {
                    result = "LAI";
                } else if (code >= 3222 && code <= 3236) {
                    result = "LAN";
                } else if (code >= 3237 && code <= 3243) {
                    result = "LANG";
                } else if (code >= 3244 && code <= 3252) {
                    result = "LAO";
                } else if (code >= 3253 && code <= 3254) {
                    result = "LE";
                } else if (code >= 3255 && code <= 3265) {
                    result = "LEI";
                } else if (code >= 3266 && code <= 3268) {
                    result = "LENG";
                } else if (code >= 3269 && code <= 3308) {
                    // LI covers 3269 to 3308, 40 values, from row 32 cell 69 into row 33 cell 8.
                    result = "LI";
                } else if (code == 3309) {
                    result = "LIA";
                } else if (code >= 3310 && code <= 3323) {
                    result = "LIAN";
                } else if (code >= 3324 && code <= 3334) {
                    result = "LIANG";
                } else if (code >= 3335 && code <= 3347) {
                    result = "LIAO";
                } else if (code >= 3348 && code <= 3352) {
                    result = "LIE";
                } else if (code >= 3353 && code <= 3363) {
                    result = "LIN";
                } else if (code >= 3364 && code <= 3378) {
                    result = "LING";
                } else if (code >= 3379 && code <= 3389) {
                    result = "LIU";
                } else if (code >= 3390 && code <= 3404) {
                    result = "LONG";
                } else if (code >= 3405 && code <= 3410) {
                    result = "LOU";
                } else if (code >= 3411 && code <= 3444) {
                    result = "LU";
                } else if (code >= 3445 && code <= 3450) {
                    result = "LUAN";
                } else if (code >= 3451 && code <= 3452) {
                    result = "LUE";
                } else if (code >= 3453 && code <= 3459) {
                    result = "LUN";
                } else if (code >= 3460 && code <= 3471) {
                    result = "LUO";
                } else if (code >= 3472 && code <= 3480) {
                    result = "MA";
                } else if (code >= 3481 && code <= 3486) {
                    result = "MAI";
                } else if (code >= 3487 && code <= 3501) {
                    result = "MAN";
                } else if (code >= 3502 && code <= 3507) {
                    result = "MANG";
                } else if (code >= 3508 && code <= 3519) {
                    result = "MAO";
                } else if (code == 3520) {
                    result = "ME";
                } else if (code >= 3521 && code <= 3536) {
                    result = "MEI";
                } else if (code >= 3537 && code <= 3539) {
                    result = "MEN";
                } else if (code >= 3540 && code <= 3547) {
                    result = "MENG";
                } else if (code >= 3548 && code <= 3561) {
                    result = "MI";
                } else if (code >= 3562 && code <= 3570) {
                    result = "MIAN";
                } else if (code >= 3571 && code <= 3578) {
                    result = "MIAO";
                } else if (code >= 3579 && code <= 3580) {
                    result = "MIE";
                } else if (code >= 3581 && code <= 3586) {
                    result = "MIN";
                } else if (code >= 3587 && code <= 3592) {
                    result = "MING";
                } else if (code == 3593) {
                    // MIU is the single code 3593, row 35 cell 93, bytes 0xC3 0xFD.
                    result = "MIU";
                } else if (code >= 3594 && code <= 3616) {
                    result = "MO";
                } else if (code >= 3617 && code <= 3619) {
                    result = "MOU";
                } else if (code >= 3620 && code <= 3634) {
                    result = "MU";
                } else if (code >= 3635 && code <= 3641) {
                    result = "NA";
                } else if (code >= 3642 && code <= 3646) {
                    result = "NAI";
                } else if (code >= 3647 && code <= 3649) {
                    result = "NAN";
                } else if (code == 3650) {
                    result = "NANG";
                } else if (code >= 3651 && code <= 3655) {
                    result = "NAO";
                } else if (code == 3656) {
                    result = "NE";
                } else if (code >= 3657 && code <= 3658) {
                    result = "NEI";
                } else if (code == 3659) {
                    result = "NEN";
                } else if (code == 3660) {
                    result = "NENG";
                } else if (code >= 3661 && code <= 3671) {
                    result = "NI";
                } else if (code >= 3672 && code <= 3678) {
                    result = "NIAN";
                } else if (code >= 3679 && code <= 3680) {
                    result = "NIANG";
                } else if (code >= 3681 && code <= 3682) {
                    result = "NIAO";
                } else if (code >= 3683 && code <= 3689) {
                    result = "NIE";
                } else if (code == 3690) {
                    result = "NIN";
                } else if (code >= 3691 && code <= 3702) {
                    result = "NING";
                } else if (code >= 3703 && code <= 3706) {
                    result = "NIU";
                } else if (code >= 3707 && code <= 3710) {
                    result = "NONG";
                } else if (code >= 3711 && code <= 3714) {
                    result = "NU";
                } else if (code == 3715) {
                    result = "NUAN";
                } else if (code >= 3716 && code <= 3717) {
                    result = "NUE";
                } else if (code >= 3718 && code <= 3721) {
                    result = "NUO";
                } else if (code == 3722) {
                    // O is the single code 3722, row 37 cell 22, bytes 0xC5 0xB6. The switch gives
                    // O for 6424 and 6462 as well.
                    result = "O";
                } else if (code >= 3723 && code <= 3729) {
                    result = "OU";
                } else if (code >= 3730 && code <= 3735) {
                    result = "PA";
                } else if (code >= 3736 && code <= 3741) {
                    result = "PAI";
                } else if (code >= 3742 && code <= 3749) {
                    result = "PAN";
                } else if (code >= 3750 && code <= 3754) {
                    result = "PANG";
                } else if (code >= 3755 && code <= 3761) {
                    result = "PAO";
                } else if (code >= 3762 && code <= 3770) {
                    result = "PEI";
                } else if (code >= 3771 && code <= 3772) {
                    result = "PEN";
                } else if (code >= 3773 && code <= 3786) {
                    result = "PENG";
                } else if (code >= 3787 && code <= 3809) {
                    result = "PI";
                } else if (code >= 3810 && code <= 3813) {
                    result = "PIAN";
                } else if (code >= 3814 && code <= 3817) {
                    result = "PIAO";
                } else if (code >= 3818 && code <= 3819) {
                    result = "PIE";
                } else if (code >= 3820 && code <= 3824) {
                    result = "PIN";
                } else if (code >= 3825 && code <= 3833) {
                    result = "PING";
                } else if (code >= 3834 && code <= 3841) {
                    result = "PO";
                } else if (code == 3842) {
                    result = "POU";
                } else if (code >= 3843 && code <= 3857) {
                    result = "PU";
                } else if (code >= 3858 && code <= 3893) {
                    // QI ends at 3893. The very next code, 3894, fails the guard below and is
                    // given QIA.
                    result = "QI";
                } else if (code != 3894 && (code < 3901 || code > 3902)) {
                    // Entered by every other code that reached the guard, including all codes
                    // below 1601 and 3895 to 3900. The nested chain only holds ranges from 3903 to
                    // 5589, so those codes and everything above 5589 leave result empty.
                    if (code >= 3903 && code <= 3924) {
                        // Example: bytes 0xC7 0xA3 give row 39, cell 3, code 3903, the first value
                        // of QIAN.
                        result = "QIAN";
                    } else if (code >= 3925 && code <= 3932) {
                        result = "QIANG";
                    } else if (code >= 3933 && code <= 3947) {
                        result = "QIAO";
                    } else if (code >= 3948 && code <= 3952) {
                        result = "QIE";
                    } else if (code >= 3953 && code <= 3963) {
                        result = "QIN";
                    } else if (code >= 3964 && code <= 3976) {
                        result = "QING";
                    } else if (code >= 3977 && code <= 3978) {
                        result = "QIONG";
                    } else if (code >= 3979 && code <= 3986) {
                        result = "QIU";
                    } else if (code >= 3987 && code <= 4005) {
                        result = "QU";
                    } else if (code >= 4006 && code <= 4016) {
                        result = "QUAN";
                    } else if (code >= 4017 && code <= 4024) {
                        result = "QUE";
                    } else if (code >= 4025 && code <= 4026) {
                        result = "QUN";
                    } else if (code >= 4027 && code <= 4030) {
                        result = "RAN";
                    } else if (code >= 4031 && code <= 4035) {
                        result = "RANG";
                    } else if (code >= 4036 && code <= 4038) {
                        result = "RAO";
                    } else if (code >= 4039 && code <= 4040) {
                        result = "RE";
                    } else if (code >= 4041 && code <= 4050) {
                        result = "REN";
                    } else if (code >= 4051 && code <= 4052) {
                        result = "RENG";
                    } else if (code == 4053) {
                        // RI is the single code 4053, row 40 cell 53, bytes 0xC8 0xD5.
                        result = "RI";
                    } else if (code >= 4054 && code <= 4063) {
                        result = "RONG";
                    } else if (code >= 4064 && code <= 4066) {
                        result = "ROU";
                    } else if (code >= 4067 && code <= 4076) {
                        result = "RU";
                    } else if (code >= 4077 && code <= 4078) {
                        result = "RUAN";
                    } else if (code >= 4079 && code <= 4081) {
                        result = "RUI";
                    } else if (code >= 4082 && code <= 4083) {
                        result = "RUN";
                    } else if (code >= 4084 && code <= 4085) {
                        result = "RUO";
                    } else if (code >= 4086 && code <= 4088) {
                        result = "SA";
                    } else if (code >= 4089 && code <= 4092) {
                        result = "SAI";
                    } else if (code >= 4093 && code <= 4094) {
                        result = "SAN";
                    } else if (code >= 4101 && code <= 4102) {
                        // SAN is split like BING. 4093 and 4094 end row 40, and 4101 and 4102
                        // start row 41, so 4095 to 4100 between them give "?".
                        result = "SAN";
                    } else if (code >= 4103 && code <= 4105) {
                        result = "SANG";
                    } else if (code >= 4106 && code <= 4109) {
                        result = "SAO";
                    } else if (code >= 4110 && code <= 4112) {
                        result = "SE";
                    } else if (code == 4113) {
                        result = "SEN";
                    } else if (code == 4114) {
                        result = "SENG";
                    } else if (code >= 4115 && code <= 4123) {
                        result = "SHA";
                    } else if (code >= 4124 && code <= 4125) {
                        result = "SHAI";
                    } else if (code >= 4126 && code <= 4141) {
                        result = "SHAN";
                    } else if (code >= 4142 && code <= 4149) {
                        result = "SHANG";
                    } else if (code >= 4150 && code <= 4160) {
                        result = "SHAO";
                    } else if (code >= 4161 && code <= 4172) {
                        result = "SHE";
                    } else if (code >= 4173 && code <= 4188) {
                        result = "SHEN";
                    } else if (code >= 4189 && code <= 4205) {
                        result = "SHENG";
                    } else if (code >= 4206 && code <= 4252) {
                        // SHI covers 4252 - 4206 + 1 = 47 values, from row 42 cell 6 to row 42
                        // cell 52, all inside one row.
                        result = "SHI";
                    } else if (code >= 4253 && code <= 4262) {
                        result = "SHOU";
                    } else if (code >= 4263 && code <= 4301) {
                        result = "SHU";
                    } else if (code >= 4302 && code <= 4303) {
                        result = "SHUA";
                    } else if (code >= 4304 && code <= 4307) {
                        result = "SHUAI";
                    } else if (code >= 4308 && code <= 4309) {
                        result = "SHUAN";
                    } else if (code >= 4310 && code <= 4312) {
                        result = "SHUANG";
                    } else if (code >= 4313 && code <= 4316) {
                        result = "SHUI";
                    } else if (code >= 4317 && code <= 4320) {
                        result = "SHUN";
                    } else if (code >= 4321 && code <= 4324) {
                        result = "SHUO";
                    } else if (code >= 4325 && code <= 4340) {
                        result = "SI";
                    } else if (code >= 4341 && code <= 4348) {
                        result = "SONG";
                    } else if (code >= 4349 && code <= 4352) {
                        result = "SOU";
                    } else if (code >= 4353 && code <= 4364) {
                        result = "SU";
                    } else if (code >= 4365 && code <= 4367) {
                        result = "SUAN";
                    } else if (code >= 4368 && code <= 4378) {
                        result = "SUI";
                    } else if (code >= 4379 && code <= 4381) {
                        result = "SUN";
                    } else if (code >= 4382 && code <= 4389) {
                        result = "SUO";
                    } else if (code >= 4390 && code <= 4404) {
                        result = "TA";
                    } else if (code >= 4405 && code <= 4413) {
                        result = "TAI";
                    } else if (code >= 4414 && code <= 4431) {
                        result = "TAN";
                    } else if (code >= 4432 && code <= 4444) {
                        result = "TANG";
                    } else if (code >= 4445 && code <= 4455) {
                        result = "TAO";
                    } else if (code == 4456) {
                        result = "TE";
                    } else if (code >= 4457 && code <= 4460) {
                        result = "TENG";
                    } else if (code >= 4461 && code <= 4475) {
                        result = "TI";
                    } else if (code >= 4476 && code <= 4483) {
                        result = "TIAN";
                    } else if (code >= 4484 && code <= 4488) {
                        result = "TIAO";
                    } else if (code >= 4489 && code <= 4491) {
                        result = "TIE";
                    } else if (code >= 4492 && code <= 4507) {
                        result = "TING";
                    } else if (code >= 4508 && code <= 4520) {
                        result = "TONG";
                    } else if (code >= 4521 && code <= 4524) {
                        result = "TOU";
                    } else if (code >= 4525 && code <= 4535) {
                        result = "TU";
                    } else if (code >= 4536 && code <= 4537) {
                        result = "TUAN";
                    } else if (code >= 4538 && code <= 4543) {
                        result = "TUI";
                    } else if (code >= 4544 && code <= 4546) {
                        result = "TUN";
                    } else if (code >= 4547 && code <= 4557) {
                        result = "TUO";
                    } else if (code >= 4558 && code <= 4564) {
                        result = "WA";
                    } else if (code >= 4565 && code <= 4566) {
                        result = "WAI";
                    } else if (code >= 4567 && code <= 4583) {
                        result = "WAN";
                    } else if (code >= 4584 && code <= 4593) {
                        result = "WANG";
                    } else if (code >= 4594 && code <= 4632) {
                        result = "WEI";
                    } else if (code >= 4633 && code <= 4642) {
                        result = "WEN";
                    } else if (code >= 4643 && code <= 4645) {
                        result = "WENG";
                    } else if (code >= 4646 && code <= 4654) {
                        result = "WO";
                    } else if (code >= 4655 && code <= 4683) {
                        result = "WU";
                    } else if (code >= 4684 && code <= 4724) {
                        result = "XI";
                    } else if (code >= 4725 && code <= 4737) {
                        result = "XIA";
                    } else if (code >= 4738 && code <= 4763) {
                        result = "XIAN";
                    } else if (code >= 4764 && code <= 4783) {
                        result = "XIANG";
                    } else if (code >= 4784 && code <= 4807) {
                        result = "XIAO";
                    } else if (code >= 4809 && code <= 4828) {
                        // XIAO ends at 4807 and XIE starts at 4809. 4808 (row 48, cell 8, bytes
                        // 0xD0 0xA8) therefore matches no branch and returns "?".
                        result = "XIE";
                    } else if (code >= 4829 && code <= 4838) {
                        result = "XIN";
                    } else if (code >= 4839 && code <= 4853) {
                        result = "XING";
                    } else if (code >= 4854 && code <= 4860) {
                        result = "XIONG";
                    } else if (code >= 4861 && code <= 4869) {
                        result = "XIU";
                    } else if (code >= 4870 && code <= 4888) {
                        result = "XU";
                    } else if (code >= 4889 && code <= 4904) {
                        result = "XUAN";
                    } else if (code >= 4905 && code <= 4910) {
                        result = "XUE";
                    } else if (code >= 4911 && code <= 4924) {
                        result = "XUN";
                    } else if (code >= 4925 && code <= 4940) {
                        result = "YA";
                    } else if (code >= 4941 && code <= 4973) {
                        result = "YAN";
                    } else if (code >= 4974 && code <= 4990) {
                        result = "YANG";
                    } else if (code >= 4991 && code <= 5011) {
                        result = "YAO";
                    } else if (code >= 5012 && code <= 5026) {
                        result = "YE";
                    } else if (code >= 5027 && code <= 5079) {
                        // YI covers 5079 - 5027 + 1 = 53 values, from row 50 cell 27 to row 50
                        // cell 79.
                        result = "YI";
                    } else if (code >= 5080 && code <= 5101) {
                        result = "YIN";
                    } else if (code >= 5102 && code <= 5119) {
                        result = "YING";
                    } else if (code == 5120) {
                        result = "YO";
                    } else if (code >= 5121 && code <= 5135) {
                        result = "YONG";
                    } else if (code >= 5136 && code <= 5155) {
                        result = "YOU";
                    } else if (code >= 5156 && code <= 5206) {
                        // YU covers 5206 - 5156 + 1 = 51 values, crossing from row 51 cell 56 into
                        // row 52 cell 6.
                        result = "YU";
                    } else if (code >= 5207 && code <= 5226) {
                        result = "YUAN";
                    } else if (code >= 5227 && code <= 5236) {
                        result = "YUE";
                    } else if (code >= 5237 && code <= 5248) {
                        result = "YUN";
                    } else if (code >= 5249 && code <= 5251) {
                        result = "ZA";
                    } else if (code >= 5252 && code <= 5258) {
                        result = "ZAI";
                    } else if (code >= 5259 && code <= 5262) {
                        result = "ZAN";
                    } else if (code >= 5263 && code <= 5265) {
                        result = "ZANG";
                    } else if (code >= 5266 && code <= 5279) {
                        result = "ZAO";
                    } else if (code >= 5280 && code <= 5283) {
                        result = "ZE";
                    } else if (code == 5284) {
                        result = "ZEI";
                    } else if (code == 5285) {
                        result = "ZEN";
                    } else if (code >= 5286 && code <= 5289) {
                        result = "ZENG";
                    } else if (code >= 5290 && code <= 5309) {
                        result = "ZHA";
                    } else if (code >= 5310 && code <= 5315) {
                        result = "ZHAI";
                    } else if (code >= 5316 && code <= 5332) {
                        result = "ZHAN";
                    } else if (code >= 5333 && code <= 5347) {
                        result = "ZHANG";
                    } else if (code >= 5348 && code <= 5357) {
                        result = "ZHAO";
                    } else if (code >= 5358 && code <= 5367) {
                        result = "ZHE";
                    } else if (code >= 5368 && code <= 5383) {
                        result = "ZHEN";
                    } else if (code >= 5384 && code <= 5404) {
                        result = "ZHENG";
                    } else if (code >= 5405 && code <= 5447) {
                        result = "ZHI";
                    } else if (code >= 5448 && code <= 5458) {
                        result = "ZHONG";
                    } else if (code >= 5459 && code <= 5472) {
                        result = "ZHOU";
                    } else if (code >= 5473 && code <= 5504) {
                        result = "ZHU";
                    } else if (code >= 5505 && code <= 5506) {
                        // ZHUA holds 5505 and 5506, the first two cells of row 55, bytes 0xD7 0xA1
                        // and 0xD7 0xA2.
                        result = "ZHUA";
                    } else if (code == 5507) {
                        result = "ZHUAI";
                    } else if (code >= 5508 && code <= 5513) {
                        result = "ZHUAN";
                    } else if (code >= 5514 && code <= 5520) {
                        result = "ZHUANG";
                    } else if (code >= 5521 && code <= 5526) {
                        result = "ZHUI";
                    } else if (code >= 5527 && code <= 5528) {
                        result = "ZHUN";
                    } else if (code >= 5529 && code <= 5539) {
                        result = "ZHUO";
                    } else if (code >= 5540 && code <= 5554) {
                        result = "ZI";
                    } else if (code >= 5555 && code <= 5561) {
                        result = "ZONG";
                    } else if (code >= 5562 && code <= 5565) {
                        result = "ZOU";
                    } else if (code >= 5566 && code <= 5573) {
                        result = "ZU";
                    } else if (code >= 5574 && code <= 5575) {
                        result = "ZUAN";
                    } else if (code >= 5576 && code <= 5579) {
                        result = "ZUI";
                    } else if (code >= 5580 && code <= 5581) {
                        result = "ZUN";
                    } else if (code >= 5582 && code <= 5589) {
                        // 5589, row 55 cell 89 (bytes 0xD7 0xF9), is the highest code any range
                        // accepts. 5590 to 5600, and every unlisted code from row 56 up, fall
                        // through the whole chain.
                        result = "ZUO";
                    }
                } else {
                    // Reached only for 3894, 3901 and 3902, the codes the guard excludes. 3894
                    // follows QI's last value 3893, and 3901 and 3902 open row 39, from bytes 0xC7
                    // 0xA1 and 0xC7 0xA2.
                    result = "QIA";
                }
        }

        // Turns a miss into "?" so the method never returns an empty string. stringToPinyin then
        // still adds exactly one token per converted pair; for example, code 1500 matches nothing
        // and gives "?".
        return "".equals(result) ? "?" : result;
    }

    /**
     * Returns true when one string, spelled out in pinyin, contains the other, in either direction
     * and ignoring case. Each side goes through stringToPinyin and its tokens are joined with no
     * separator, so a match may cross characters: two characters giving ZHANG and SAN join to
     * zhangsan, which contains gsa. Null or empty arguments, inputs that yield no tokens, and any
     * exception thrown in the body all give false.
     */
    public static boolean checkIfContain(String str, String subStr) {
        try {
            // Checked before conversion so that stringToPinyin never sees null, and an empty
            // argument returns at once.
            if (str == null || subStr == null || str.length() < 1 || subStr.length() < 1) {
                return false;
            }

            // subStr is reused for the joined form, so from here on the caller's original text is
            // no longer available in this method.
            Vector<String> subPinyin = stringToPinyin(subStr);
            StringBuffer subBuf = new StringBuffer();
            // Tokens are appended in order with no separator. For ["ZHANG", "SAN"] the buffer
            // becomes ZHANGSAN.
            for (String sub : subPinyin) {
                subBuf.append(sub);
            }
            subStr = subBuf.toString();

            // The same join is applied to str, so both sides are compared in the same form.
            Vector<String> pinyin = stringToPinyin(str);
            StringBuffer buf = new StringBuffer();
            for (String s : pinyin) {
                buf.append(s);
            }
            String strPinyin = buf.toString();

            // FindLetter returns uppercase syllables while ASCII letters keep their case, so
            // lowercasing both sides is what makes them comparable. replaceAll takes a regex, and
            // a single space matches literally. stringToPinyin already splits letter runs at ASCII
            // spaces and no syllable holds one, so nothing is removed here.
            strPinyin = strPinyin.toLowerCase().replaceAll(" ", "");
            subStr = subStr.toLowerCase().replaceAll(" ", "");
            // Neither value can be null here, so the test that matters is length. Input made only
            // of digits, spaces or punctuation yields no tokens and joins to an empty string.
            // Every string contains the empty string, so without this test such input would report
            // a match against anything.
            if (strPinyin == null || subStr == null || strPinyin.length() < 1 || subStr.length() < 1) {
                return false;
            }

            // The test runs both ways. str "ab" with subStr "abc" gives true because "abc"
            // contains "ab", not only in the usual case where the second string sits inside the
            // first.
            if (subStr.contains(strPinyin) || strPinyin.contains(subStr)) {
                return true;
            }
        } catch (Exception e) {
        }

        // Reached when neither string contains the other, or after the catch above has swallowed
        // an exception.
        return false;
    }

    /**
     * Returns a one-character index key for str. Digits give #. Otherwise the first character
     * alone is converted and the first letter of its token is upper-cased, so "apple" gives A. A
     * first character that yields no token, such as a space or punctuation mark, keeps #, and a
     * double-byte character whose code has no syllable gives ?. str must be non-null and
     * non-empty, since charAt(0) is called without a check.
     */
    public static String getFirstPinYinLetter(String str) {
        // # is the default key. It is kept when neither branch below replaces it.
        String firstAlpha = "#";
        // Character.isDigit is true for Unicode decimal digits in general, not only 0 to 9, so all
        // of those get # without reaching the pinyin lookup.
        if (Character.isDigit(str.charAt(0))) {
            firstAlpha = "#";
        } else {
            // Only str.charAt(0) is converted, so at most one token comes back. That token is a
            // one-letter string for an ASCII letter, or one syllable (possibly "?") when the
            // character's two GBK bytes are both at least 161.
            Vector<String> pinyinVector = stringToPinyin("" + str.charAt(0));
            // Both checks must hold before charAt(0) below. The vector is empty for a space or
            // punctuation, and the length test rejects an empty first token.
            if (pinyinVector.size() > 0 && pinyinVector.elementAt(0).length() > 0) {
                // Upper-casing only changes an ASCII letter token such as "a". Syllables from
                // FindLetter are already upper case, and "?" is unchanged.
                firstAlpha = ("" + pinyinVector.elementAt(0).charAt(0)).toUpperCase();
            }
        }

        return firstAlpha;
    }

    /**
     * 将字符串按 GBK 编码转换为拼音音节序列，ASCII 字母串原样保留
     */
    public static Vector<String> stringToPinyin(String str) {
        // Tokens are added in input order, one per letter run or converted pair. Example: "ab c"
        // gives ["ab", "c"], because the space ends the first run and is itself dropped.
        Vector<String> vector = new Vector<>();

        // The outer catch takes any runtime exception, including the NullPointerException that a
        // null str throws at getBytes. Whatever was gathered up to that point is returned, which
        // for null is an empty vector.
        try {
            // Stays null only when the GBK charset is unsupported. The loop is then skipped and
            // the result is empty.
            byte[] bytes = null;
            try {
                // In GBK an ASCII character is one byte below 128, while a double-byte character
                // starts with a lead byte of 128 or more. The loop below tells them apart by that
                // value alone.
                bytes = str.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (bytes != null) {
                // j moves in three places: in this loop's header, in the inner run loop, and after
                // a converted pair. Each move takes j past bytes already used.
                for (int j = 0; j < bytes.length; j++) {
                    // Java bytes are signed, so ASCII bytes read as 0 to 127 and every byte of 128
                    // or more reads as negative. Widening to short keeps that sign for the tests
                    // below.
                    short s = bytes[j];
                    // Collects the current run of ASCII letters. It is reset for every pass of the
                    // outer loop.
                    String strRet = "";
                    // Consumes one run of ASCII bytes, letters and non-letters alike. It leaves j
                    // on the first byte of 128 or more, or at bytes.length when the input ends in
                    // ASCII.
                    while (s < 128 && s >= 0) {
                        // For values 0 to 127, Character.isLetter is true only for A to Z and a to
                        // z. Digits, spaces and punctuation therefore split runs and are dropped:
                        // "ab1cd" gives ["ab", "cd"].
                        if (Character.isLetter((char) s)) {
                            strRet += (char) bytes[j];
                        } else {
                            // Only a non-empty run is added, so several separators in a row, as in
                            // "a  b", add no empty tokens.
                            if (strRet.length() > 0) {
                                vector.add(strRet);
                            }

                            strRet = "";
                        }

                        // The inner loop advances j itself. On reaching the end it stops with j ==
                        // bytes.length, the pair test below fails, and the for loop's own j++ ends
                        // the walk.
                        j++;
                        if (j >= bytes.length) {
                            break;
                        }

                        // A negative byte ends the loop with j still on it, so the pair code below
                        // reads it as a lead byte.
                        s = bytes[j];
                    }

                    // Flushes the run cut off by the end of input or by a lead byte. Without it,
                    // the last letters before a double-byte character, or at the very end, would
                    // be lost.
                    if (strRet.length() > 0) {
                        vector.add(strRet);
                    }

                    // Needs one more byte after j to serve as the trail. A lead byte that is the
                    // last byte of the input adds nothing.
                    if (j < bytes.length - 1) {
                        // bytes[j] is negative here, because the run loop only stops early on a
                        // byte of 128 or more. Adding 256 gives its unsigned value: 0xD8 reads as
                        // -40, and -40 + 256 = 216.
                        int n = (short) (bytes[j] + 256);
                        // The mask turns the signed trail byte into 0 to 255. Unlike the lead
                        // byte, its sign is not known at this point, so masking is used instead of
                        // adding 256.
                        int m = bytes[j + 1] & 0xff;

                        // Only pairs with both bytes at 0xA1 or above are looked up, so rows and
                        // cells start at 1 once 160 is subtracted. Any other pair adds no token,
                        // and the for loop moves on by one byte only.
                        if (n >= 161 && m >= 161) {
                            n -= 160;
                            // Worked example: bytes 0xD8 0xA1 give n = 216 - 160 = 56 and m = 161,
                            // so code = 5600 + 161 - 160 = 5601, which FindLetter maps to CHU
                            // through its first case group. Cells run from 1 to 95 and stay below
                            // 100, so no two pairs share a code.
                            int code = (n * 100 + m - 160);
                            // FindLetter never returns an empty string, so each converted pair
                            // adds exactly one token, "?" when its code has no syllable.
                            String result = FindLetter(code);
                            vector.add(result);
                            // Steps over the trail byte. Together with the for loop's j++, the
                            // next pass starts after the pair; without it, the trail byte would be
                            // read again as a new lead or ASCII byte.
                            j++;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return vector;
    }
}
