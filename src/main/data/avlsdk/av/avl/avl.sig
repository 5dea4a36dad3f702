Trojan/Android.SmsPay.a[pay]	AVL-TEST-SMSPAY-A
RiskWare/Android.AdPush.b[ad]	AVL-TEST-ADPUSH-B
