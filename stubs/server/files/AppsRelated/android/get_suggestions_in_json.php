[{"name":"Lullaby Sounds","icon":"http://ringtones.example/AppsRelated/android/icons/lullaby.png","package":"com.example.lullaby"},
{"name":"Kids Coloring","icon":"http://ringtones.example/AppsRelated/android/icons/coloring.png","package":"com.example.coloring"}]
